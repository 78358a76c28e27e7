// Part of the stand-in for the app's servers (see Server): sign-in, tasks, pay, assets and services (J40-J42, J44-J47).
package server;

class Pay {

    static void register(final Server server) {
    }
}
