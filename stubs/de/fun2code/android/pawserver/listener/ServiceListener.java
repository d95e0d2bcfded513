// Stand-in for the PAW server library's ServiceListener (de.fun2code), which no package registry serves.
package de.fun2code.android.pawserver.listener;

/**
 * Told when the server service has started or stopped.
 */
public interface ServiceListener {

    void onServiceStart(boolean success);

    void onServiceStop(boolean success);
}
