// Part of the backend stand-in: the actions of issue 10: study name, area, feedback, importing bought books, the portrait upload.
package backend;

class SettingActions {

	static void register(Backend b) {
	}
}
