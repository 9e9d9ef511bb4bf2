/*
 * Stand-in for the Play services connection behind GoogleApiClient: the builder gives a client
 * that connects at once and tells the builder's ConnectionCallbacks on the main looper; it never
 * fails. Auto-management (reconnecting on the activity's start) is not modelled.
 */
package standin.location;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Status;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

@Implements(GoogleApiClient.Builder.class)
public class ShadowGoogleApiClientBuilder {

    @RealObject
    private GoogleApiClient.Builder builder;

    @Implementation
    protected GoogleApiClient build() throws IllegalAccessException {
        Client client = new Client();
        // The callbacks given to the builder sit in its own (obfuscated) lists.
        for (Field field : GoogleApiClient.Builder.class.getDeclaredFields()) {
            field.setAccessible(true);
            if (field.get(builder) instanceof Collection) {
                for (Object item : (Collection<?>) field.get(builder)) {
                    if (item instanceof GoogleApiClient.ConnectionCallbacks) {
                        client.callbacks.add((GoogleApiClient.ConnectionCallbacks) item);
                    }
                }
            }
        }
        return client;
    }

    static class Client extends GoogleApiClient {
        final List<ConnectionCallbacks> callbacks = new CopyOnWriteArrayList<>();
        private boolean connected;

        @Override
        public void connect() {
            if (!connected) {
                connected = true;
                new Handler(Looper.getMainLooper()).post(() -> {
                    for (ConnectionCallbacks callback : callbacks) {
                        callback.onConnected((Bundle) null);
                    }
                });
            }
        }

        @Override
        public ConnectionResult blockingConnect() {
            connected = true;
            return ConnectionResult.RESULT_SUCCESS;
        }

        @Override
        public ConnectionResult blockingConnect(long time, TimeUnit unit) {
            return blockingConnect();
        }

        @Override
        public void disconnect() {
            connected = false;
        }

        @Override
        public void reconnect() {
            disconnect();
            connect();
        }

        @Override
        public PendingResult<Status> clearDefaultAccountAndReconnect() {
            reconnect();
            return PendingResults.immediatePendingResult(Status.RESULT_SUCCESS);
        }

        @Override
        public void stopAutoManage(FragmentActivity activity) {
        }

        @Override
        public boolean isConnected() {
            return connected;
        }

        @Override
        public boolean isConnecting() {
            // Always false, even between connect() and the posted onConnected, unlike the real
            // client, which reports connecting until the connection is made.
            return false;
        }

        @Override
        public boolean hasConnectedApi(Api<?> api) {
            // Any API counts as connected once connect() has run, whether or not it was added to
            // the builder, unlike the real client.
            return connected;
        }

        @Override
        public ConnectionResult getConnectionResult(Api<?> api) {
            return ConnectionResult.RESULT_SUCCESS;
        }

        @Override
        public void registerConnectionCallbacks(ConnectionCallbacks callback) {
            callbacks.add(callback);
        }

        @Override
        public boolean isConnectionCallbacksRegistered(ConnectionCallbacks callback) {
            return callbacks.contains(callback);
        }

        @Override
        public void unregisterConnectionCallbacks(ConnectionCallbacks callback) {
            callbacks.remove(callback);
        }

        @Override
        public void registerConnectionFailedListener(OnConnectionFailedListener listener) {
        }

        @Override
        public boolean isConnectionFailedListenerRegistered(OnConnectionFailedListener listener) {
            return false;
        }

        @Override
        public void unregisterConnectionFailedListener(OnConnectionFailedListener listener) {
        }

        @Override
        public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
        }
    }
}
