// Part of the backend stand-in: the actions of issue 11: messages, email and mobile binding, custom categories, the background upload.
package backend;

class MessageActions {

	static void register(Backend b) {
	}
}
