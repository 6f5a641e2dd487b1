// Part of the backend stand-in: the actions of issue 7: book details and editing, the stall (tan) and its categories.
package backend;

class BookActions {

	static void register(Backend b) {
	}
}
