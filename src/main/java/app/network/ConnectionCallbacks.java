/*
 * Declares the callbacks one party uses to drive connection work: handing out a socket, tracking
 * streams and connect attempts, choosing and failing routes, and reporting acquire and release of
 * a RealConnection.
 */
package app.network;

import http.Address;
import http.RealConnection;
import http.Request;
import http.Route;
import http.VideoOutput;

import java.io.IOException;
import java.net.Socket;
import java.util.List;

public interface ConnectionCallbacks {

    /**
     * Returns the socket to continue with.
     */
    Socket proceed();

     void addStream(Stream stream);

     void connectWithProxies(VideoOutput videoOutput, List proto);

     void addCall(ConnectAttempt call);

     void setPath(String path, List lists);

     void setHost(String host);

     void setRoute(RealConnection self, Route route);

     void connectionReleased(RealConnection self);

     void removeStream(Stream stream);

     void connectRoute(Route route, Address address);

     Stream getStream();

     void acquireConnection(VideoOutput videoOutput);

     /**
      * Carries the route that failed, its address and the IOException that caused the failure.
      */
     void routeFailed(Route failedRoute, Address address, IOException e);

     void connectionAcquired(RealConnection self);

     void trackStream(Stream stream);

     void setRequest(Request request);

     void addRoute(Route route);

     /**
      * Reports cancellation as a boolean state check, not as an event.
      */
     boolean isCanceled();

     boolean isConnected();

     void selectRoute(Route response);

     void removeCall(ConnectAttempt call);

     void close();

     void releaseStream(Stream stream);

     void closeStream(Stream body);
}
