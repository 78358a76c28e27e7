// Part of the stand-in for the app's servers (see Server): novels, bubble stories, anime, games and partner content (J18-J24, J43).
package server;

class Novels {

    static void register(final Server server) {
    }
}
