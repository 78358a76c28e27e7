// Part of the stand-in for the app's servers (see Server): accounts and the community (J11, J25-J39).
package server;

class Community {

    static void register(final Server server) {
    }
}
