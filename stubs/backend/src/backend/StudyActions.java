// Part of the backend stand-in: the actions of issue 6: the study screen, shelves, search in a study, follows, categories of a study.
package backend;

class StudyActions {

	static void register(Backend b) {
	}
}
