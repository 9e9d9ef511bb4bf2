/*
 * Stand-in for the Play services map renderer (the remote delegate behind GoogleMap, and the
 * delegates behind CameraUpdateFactory and BitmapDescriptorFactory), which the Robolectric host
 * lacks. ShadowSupportMapFragment hands each fragment's getMapAsync callers a GoogleMap built on
 * this record: markers and polylines with their options, the camera, the listeners the app sets
 * and the UI settings. Camera updates apply at once; the move-started, move, finish and idle
 * callbacks follow on the main looper, as a renderer sends them. The projection is Web Mercator
 * with 256 dp tiles over the fragment's view (or the screen while the view has no size).
 * Tests reach a map with last(), read markers(), polylines() and camera(), and
 * act as a user with Item.tap(), tapMap() and pan(); settle() lets clustering finish.
 */
package standin.maps;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.internal.IProjectionDelegate;
import com.google.android.gms.maps.internal.IUiSettingsDelegate;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ThreadPoolExecutor;

import static org.robolectric.Shadows.shadowOf;

public final class StandInMap {

    public static final float MIN_ZOOM = 2f;
    public static final float MAX_ZOOM = 21f;

    private static final Map<Object, StandInMap> MAPS = new IdentityHashMap<>();
    private static StandInMap last;
    private static Object run;

    private final Fragment fragment;
    private final GoogleMap googleMap;
    private final Bag delegate = new MapDelegate();
    private final Bag uiSettings = new Bag();
    private final List<Item> markers = new CopyOnWriteArrayList<>();
    private final List<Item> polylines = new CopyOnWriteArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile CameraPosition camera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM, 0, 0);
    private boolean loaded;
    private int ids;

    private StandInMap(Fragment fragment) {
        this.fragment = fragment;
        CameraUpdateFactory.zza(proxy(ICameraUpdateFactoryDelegate.class, (p, m, a) -> cameraUpdate(m.getName(), a)));
        BitmapDescriptorFactory.zza(proxy(com.google.android.gms.internal.maps.zze.class, (p, m, a) -> ObjectWrapper.wrap(
                a == null ? "defaultMarker" : a[0] instanceof android.graphics.Bitmap ? a[0] : m.getName() + ":" + a[0])));
        uiSettings.flagDefault = true;
        uiSettings.props.put("ZoomControlsEnabled", false);
        delegate.props.put("MapType", GoogleMap.MAP_TYPE_NORMAL);
        googleMap = new GoogleMap(delegate.proxy(IGoogleMapDelegate.class));
    }

    /**
     * Called by the getMapAsync shadow: the callback runs on the main looper; after the first one
     * the map has "loaded" and tells the camera-idle listener once, as a renderer does.
     */
    static void getMapAsync(Fragment fragment, OnMapReadyCallback callback) {
        sameRun();
        StandInMap map = MAPS.computeIfAbsent(fragment, f -> new StandInMap(fragment));
        last = map;
        map.main.post(() -> {
            callback.onMapReady(map.googleMap);
            if (!map.loaded) {
                map.loaded = true;
                map.main.post(() -> map.fire("OnCameraIdleListener", l -> ((com.google.android.gms.maps.internal.zzn) l).onCameraIdle()));
            }
        });
    }

    /** The maps belong to one run of the app: a test's new application starts afresh. */
    private static void sameRun() {
        if (run != RuntimeEnvironment.getApplication()) {
            run = RuntimeEnvironment.getApplication();
            MAPS.clear();
            last = null;
        }
    }

    /** The map that getMapAsync was last called for, or null. */
    public static StandInMap last() {
        sameRun();
        return last;
    }

    /**
     * Runs the main looper (moving its clock on 10 ms a round) until the background clustering and
     * marker rendering of android-maps-utils have gone quiet: no clustering task running and nothing
     * queued for 300 ms of real time, so a busy machine's slow background threads are waited for.
     */
    public static void settle() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        ThreadPoolExecutor clustering = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long quietSince = System.currentTimeMillis();
        for (int round = 0; System.currentTimeMillis() - quietSince < 300 && round < 2000; round++) {
            looper.idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
            if (!looper.getNextScheduledTaskTime().equals(Duration.ZERO) || clustering.getActiveCount() > 0) {
                quietSince = System.currentTimeMillis();
            }
        }
    }

    public CameraPosition camera() {
        return camera;
    }

    /** What the projection answers for the current camera. */
    public VisibleRegion visibleRegion() {
        return region(camera);
    }

    /** All markers on the map now (hidden ones too), in the order added. */
    public List<Item> markers() {
        return new ArrayList<>(markers);
    }

    public List<Item> polylines() {
        return new ArrayList<>(polylines);
    }

    /** A map property by its setter's name without "set": "MapType", "MyLocationEnabled", "MapStyle"... */
    public Object get(String property) {
        return delegate.props.get(property);
    }

    /** A tap on the map where there is no marker. */
    public void tapMap(LatLng point) {
        fire("OnMapClickListener", l -> ((com.google.android.gms.maps.internal.zzaj) l).onMapClick(point));
    }

    /** The user drags or pinches the map to this camera. */
    public void pan(LatLng target, float zoom) {
        move(ObjectWrapper.wrap((Change) (m, c) -> new CameraPosition(target, zoom, 0, 0)),
                GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE, null);
    }

    /** A marker or polyline as the renderer holds it. */
    public final class Item extends Bag {
        private final List<Item> list;
        private final String id;

        Item(List<Item> list, Object options, String id) {
            this.list = list;
            this.id = id;
            for (Method m : options.getClass().getMethods()) {
                String key = key(m.getName());
                if (m.getDeclaringClass() == options.getClass() && m.getParameterCount() == 0 && key != null) {
                    try {
                        Object value = m.invoke(options);
                        props.put(key, value instanceof List ? new ArrayList<>((List<?>) value) : value);
                    } catch (ReflectiveOperationException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
            if (props.get("Icon") instanceof BitmapDescriptor) {
                props.put("Icon", ((BitmapDescriptor) props.get("Icon")).zzb());
            }
            list.add(this);
        }

        @Override
        Object call(String name, Object[] args) {
            switch (name) {
                case "getId":
                    return id;
                case "remove":
                    list.remove(this);
                    return null;
                case "zzg": // setIcon
                    props.put("Icon", args[0]);
                    return null;
                case "zze": // setTag
                    props.put("Tag", args[0]);
                    return null;
                case "zzk": // getTag: the wrapped tag, or a wrapped null while none is set, as the renderer answers
                    return props.containsKey("Tag") ? props.get("Tag") : ObjectWrapper.wrap(null);
                case "showInfoWindow":
                case "hideInfoWindow":
                    props.put("InfoWindowShown", name.startsWith("show"));
                    return null;
                default:
                    return NONE;
            }
        }

        public LatLng position() {
            return (LatLng) props.get("Position");
        }

        public String title() {
            return (String) props.get("Title");
        }

        @SuppressWarnings("unchecked")
        public List<LatLng> points() {
            return (List<LatLng>) props.get("Points");
        }

        /**
         * A tap on this marker: the marker-click listener runs; when it does not consume the tap,
         * the map does what it does by default: shows the info window and centres the marker.
         */
        public void tap() {
            Object l = delegate.props.get("OnMarkerClickListener");
            try {
                if (l != null && ((com.google.android.gms.maps.internal.zzar) l).zza((com.google.android.gms.internal.maps.zzt) proxy)) {
                    return;
                }
            } catch (RemoteException e) {
                throw new IllegalStateException(e);
            }
            if (title() != null) {
                props.put("InfoWindowShown", true);
            }
            LatLng target = position();
            move(ObjectWrapper.wrap((Change) (m, c) -> new CameraPosition(target, c.zoom, 0, 0)),
                    GoogleMap.OnCameraMoveStartedListener.REASON_API_ANIMATION, null);
        }
    }

    private final class MapDelegate extends Bag {
        @Override
        Object call(String name, Object[] a) {
            int developer = GoogleMap.OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION;
            switch (name) {
                case "getCameraPosition":
                    return camera;
                case "getMinZoomLevel":
                    return MIN_ZOOM;
                case "getMaxZoomLevel":
                    return MAX_ZOOM;
                case "moveCamera":
                case "animateCamera":
                    move((IObjectWrapper) a[0], developer, null);
                    return null;
                case "animateCameraWithCallback":
                    move((IObjectWrapper) a[0], developer, a[1]);
                    return null;
                case "animateCameraWithDurationAndCallback":
                    move((IObjectWrapper) a[0], developer, a[2]);
                    return null;
                case "addMarker":
                    return new Item(markers, a[0], "m" + ids++).proxy(com.google.android.gms.internal.maps.zzt.class);
                case "addPolyline":
                    return new Item(polylines, a[0], "pl" + ids++).proxy(com.google.android.gms.internal.maps.zzz.class);
                case "clear":
                    markers.clear();
                    polylines.clear();
                    return null;
                case "getUiSettings":
                    return uiSettings.proxy == null ? uiSettings.proxy(IUiSettingsDelegate.class) : uiSettings.proxy;
                case "getProjection":
                    VisibleRegion region = region(camera);
                    return StandInMap.proxy(IProjectionDelegate.class, (p, m, args) -> m.getName().equals("getVisibleRegion") ? region : none(m.getReturnType()));
                case "setMyLocationEnabled":
                    Context context = RuntimeEnvironment.getApplication();
                    if ((Boolean) a[0] && context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                            && context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        throw new SecurityException("my location requires permission ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION");
                    }
                    return NONE;
                default:
                    return NONE;
            }
        }
    }

    /** What a CameraUpdate carries: the camera it makes from the current one. */
    interface Change {
        CameraPosition apply(StandInMap map, CameraPosition from);
    }

    private static Object cameraUpdate(String name, Object[] a) {
        Change change;
        switch (name) {
            case "zoomIn":
                change = (m, c) -> new CameraPosition(c.target, c.zoom + 1, 0, 0);
                break;
            case "zoomOut":
                change = (m, c) -> new CameraPosition(c.target, c.zoom - 1, 0, 0);
                break;
            case "zoomTo":
                change = (m, c) -> new CameraPosition(c.target, (Float) a[0], 0, 0);
                break;
            case "zoomBy":
                change = (m, c) -> new CameraPosition(c.target, c.zoom + (Float) a[0], 0, 0);
                break;
            case "newCameraPosition":
                change = (m, c) -> (CameraPosition) a[0];
                break;
            case "newLatLng":
                change = (m, c) -> new CameraPosition((LatLng) a[0], c.zoom, 0, 0);
                break;
            case "newLatLngZoom":
                change = (m, c) -> new CameraPosition((LatLng) a[0], (Float) a[1], 0, 0);
                break;
            case "newLatLngBounds":
                change = (m, c) -> m.fit((LatLngBounds) a[0], (Integer) a[1], m.size()[0], m.size()[1]);
                break;
            case "newLatLngBoundsWithSize":
                change = (m, c) -> m.fit((LatLngBounds) a[0], (Integer) a[3], (Integer) a[1], (Integer) a[2]);
                break;
            default:
                throw new UnsupportedOperationException("CameraUpdateFactory." + name + " is not in the map stand-in");
        }
        return ObjectWrapper.wrap(change);
    }

    private void move(IObjectWrapper update, int reason, Object callback) {
        CameraPosition next = ObjectWrapper.<Change>unwrap(update).apply(this, camera);
        camera = new CameraPosition(next.target, Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, next.zoom)), next.tilt, next.bearing);
        main.post(() -> {
            fire("OnCameraMoveStartedListener", l -> ((com.google.android.gms.maps.internal.zzt) l).onCameraMoveStarted(reason));
            fire("OnCameraMoveListener", l -> ((com.google.android.gms.maps.internal.zzr) l).onCameraMove());
            if (callback != null) {
                remote(callback, l -> ((com.google.android.gms.maps.internal.zzc) l).onFinish());
            }
            fire("OnCameraIdleListener", l -> ((com.google.android.gms.maps.internal.zzn) l).onCameraIdle());
        });
    }

    // Web Mercator: x and y run from 0 to 1 over the world, which is 256 dp wide at zoom 0.

    private static double x(double longitude) {
        return (longitude + 180) / 360;
    }

    private static double y(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-85.0511, Math.min(85.0511, latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    private static double longitude(double x) {
        return x * 360 - 180;
    }

    private static double latitude(double y) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
    }

    /** The map's size in pixels: its view's, or the screen's while the view is not laid out. */
    private int[] size() {
        View view = fragment.getView();
        if (view != null && view.getWidth() > 0 && view.getHeight() > 0) {
            return new int[]{view.getWidth(), view.getHeight()};
        }
        DisplayMetrics metrics = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics();
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }

    private CameraPosition fit(LatLngBounds bounds, int padding, int width, int height) {
        float density = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().density;
        double west = x(bounds.southwest.longitude);
        double east = x(bounds.northeast.longitude);
        if (east < west) {
            east += 1;
        }
        double north = y(bounds.northeast.latitude);
        double south = y(bounds.southwest.latitude);
        double scale = Math.min(Math.max(1, width - 2 * padding) / (east - west),
                Math.max(1, height - 2 * padding) / (south - north)) / density / 256;
        float zoom = (float) Math.min(MAX_ZOOM, Math.log(scale) / Math.log(2));
        return new CameraPosition(new LatLng(latitude((north + south) / 2), longitude((west + east) / 2)), zoom, 0, 0);
    }

    private VisibleRegion region(CameraPosition c) {
        int[] size = size();
        double worldDp = 256 * Math.pow(2, c.zoom);
        float density = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().density;
        double halfWidth = size[0] / density / worldDp / 2;
        double halfHeight = size[1] / density / worldDp / 2;
        double centreX = x(c.target.longitude);
        double centreY = y(c.target.latitude);
        double west = longitude(centreX - halfWidth);
        double east = longitude(centreX + halfWidth);
        if (halfWidth >= 0.5) {
            west = -180;
            east = 179.999999;
        }
        double north = latitude(Math.max(0, centreY - halfHeight));
        double south = latitude(Math.min(1, centreY + halfHeight));
        LatLng nearLeft = new LatLng(south, west);
        LatLng farRight = new LatLng(north, east);
        return new VisibleRegion(nearLeft, new LatLng(south, east), new LatLng(north, west), farRight,
                new LatLngBounds(nearLeft, farRight));
    }

    private interface Remote {
        void call(Object listener) throws RemoteException;
    }

    private void fire(String listener, Remote call) {
        Object l = delegate.props.get(listener);
        if (l != null) {
            remote(l, call);
        }
    }

    private static void remote(Object listener, Remote call) {
        try {
            call.call(listener);
        } catch (RemoteException e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> T proxy(Class<T> type, InvocationHandler handler) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, handler);
    }

    private static String key(String method) {
        return method.startsWith("get") ? method.substring(3) : method.startsWith("is") ? method.substring(2) : null;
    }

    private static Object none(Class<?> type) {
        if (type == boolean.class) {
            return false;
        }
        if (type == int.class) {
            return 0;
        }
        if (type == float.class) {
            return 0f;
        }
        return null;
    }

    private static final Object NONE = new Object();

    /**
     * A remote delegate that keeps what its setters are given and answers its getters from it
     * ("setTitle" and "getTitle" share "Title"); call() takes the methods that do more.
     */
    static class Bag implements InvocationHandler {
        final Map<String, Object> props = Collections.synchronizedMap(new HashMap<>());
        Object proxy;
        boolean flagDefault;

        <T> T proxy(Class<T> type) {
            T p = StandInMap.proxy(type, this);
            proxy = p;
            return p;
        }

        Object call(String name, Object[] args) {
            return NONE;
        }

        @Override
        public Object invoke(Object p, Method m, Object[] a) {
            String name = m.getName();
            int count = a == null ? 0 : a.length;
            if (name.equals("equals") || name.startsWith("zz") && count == 1 && m.getParameterTypes()[0].isInstance(p)) {
                return p == a[0];
            }
            if (name.equals("hashCode") || name.startsWith("zz") && count == 0 && m.getReturnType() == int.class) {
                return System.identityHashCode(p);
            }
            if (name.equals("toString")) {
                return "StandInMap" + props;
            }
            Object result = call(name, a);
            if (result != NONE) {
                return result;
            }
            if (name.startsWith("set") && count == 1) {
                props.put(name.substring(3), a[0]);
                return m.getReturnType() == boolean.class ? true : null;
            }
            String key = key(name);
            Object value = key == null ? null : props.get(key);
            if (value == null && m.getReturnType() == boolean.class) {
                return flagDefault;
            }
            return value != null ? value : none(m.getReturnType());
        }
    }
}
