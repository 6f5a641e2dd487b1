// Stands in for the Umeng SDK's update answer; the stand-in never offers an update, so it carries nothing.
package com.umeng.update;

public class UpdateResponse {
}
