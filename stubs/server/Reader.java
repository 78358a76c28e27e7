// Part of the stand-in for the app's servers (see Server): reading, buying chapters, downloads, search and the shelf (J09-J17).
package server;

class Reader {

    static void register(final Server server) {
    }
}
