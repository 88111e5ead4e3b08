// Stand-in for the app's backend server (the real one can't be had): one area of its endpoints.
package com.syvenix.backend;

/**
 * A group of endpoints. BackendServer finds every class named *Area in this package that
 * implements this interface and calls routes() once when it starts, so a new area is a new class.
 */
public interface Area {
    void routes(Router router, Store store);
}
