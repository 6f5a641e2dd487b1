// Part of the backend stand-in: the actions of issue 9: global search, fans and friends lists, area rankings, areas, hanging around.
package backend;

class SocialActions {

	static void register(Backend b) {
	}
}
