// Stands in for the Umeng SDK's service request type.
package com.umeng.socialize.controller;

public enum RequestType {
	SOCIAL
}
