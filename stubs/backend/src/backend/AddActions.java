// Part of the backend stand-in: the actions of issue 8: the add tab (ISBN and typed search, adding to a study, the manual book upload).
package backend;

class AddActions {

	static void register(Backend b) {
	}
}
