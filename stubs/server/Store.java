// Part of the stand-in for the app's servers (see Server): the store and catalogue (J01-J08).
package server;

class Store {

    static void register(final Server server) {
    }
}
