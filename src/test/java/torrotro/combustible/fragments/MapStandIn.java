package torrotro.combustible.fragments;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.VisibleRegion;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import standin.StationGate;

/**
 * Stand-in for the map that Play services hands to onMapReady (the Play services app is not there
 * under Robolectric): a GoogleMap over a delegate that draws nothing and keeps what the app does
 * with it (markers, lines, map type, camera moves, listeners); camera moves end at once, and the camera
 * position is where the last one left it. It also initialises the icon and camera factories, as the
 * first MapView does on a device.
 */
final class MapStandIn implements InvocationHandler {

    private static final LatLngBounds WORLD = new LatLngBounds(new LatLng(-85, -180), new LatLng(85, 179.9));
    private static final Map<String, String> MARKER = new HashMap<>();

    final GoogleMap map;
    final List<Object> markers = new ArrayList<>();
    final Map<String, Object> listeners = new HashMap<>();
    final List<Object[]> camera = new ArrayList<>();
    /** The lines drawn, as the app gave them. */
    final List<PolylineOptions> polylines = new ArrayList<>();
    /** Where the camera is: the outcome of the last move. */
    CameraPosition position = new CameraPosition(new LatLng(14.6, -90.5), 21, 0, 0);
    int mapType = GoogleMap.MAP_TYPE_NORMAL;

    MapStandIn() {
        map = (GoogleMap) make(GoogleMap.class, this);
        init(BitmapDescriptorFactory.class);
        init(CameraUpdateFactory.class);
        if (MARKER.isEmpty()) {
            probe("snippet", Marker::getSnippet);
            probe("title", Marker::getTitle);
            probe("visible", Marker::isVisible);
            probe("setVisible", m -> m.setVisible(true));
            probe("remove", Marker::remove);
            probe("hashCode", Marker::hashCode);
        }
    }

    /** The markers on the map now, in the order they were added. */
    List<Marker> markers() {
        List<Marker> list = new ArrayList<>();
        for (Object delegate : markers) {
            list.add(marker(delegate));
        }
        return list;
    }

    /** A tap on the marker, given to the map's marker click listener. */
    void click(Marker marker) {
        for (Object delegate : new ArrayList<>(markers)) {
            if (marker.equals(marker(delegate))) {
                call(listeners.get("setOnMarkerClickListener"), delegate);
            }
        }
    }

    /** A tap on the map outside the markers, given to the map click listener. */
    void clickMap(LatLng position) {
        call(listeners.get("setOnMapClickListener"), position);
    }

    /** The arguments of the last camera update the app made (e.g. a LatLng and a zoom). */
    Object[] lastCamera() {
        return camera.get(camera.size() - 1);
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {
        String name = method.getName();
        switch (name) {
            case "addMarker":
                Object delegate = proxy(method.getReturnType(), new MarkerDelegate((MarkerOptions) args[0]));
                markers.add(delegate);
                return delegate;
            case "addPolyline":
                polylines.add((PolylineOptions) args[0]);
                return answer(proxy, method, args);
            case "clear":
                markers.clear();
                return null;
            case "setMapType":
                mapType = (Integer) args[0];
                return null;
            case "getMapType":
                return mapType;
            case "animateCamera":
            case "moveCamera":
            case "animateCameraWithCallback":
            case "animateCameraWithDurationAndCallback":
                Object[] move = ((Stub) Proxy.getInvocationHandler(args[0])).args;
                camera.add(move);
                position = after(position, move);
                // the camera stops at once: the map tells the move's callback, then its camera idle listener
                new Handler(Looper.getMainLooper()).post(() -> {
                    if (name.endsWith("Callback"))
                        finish(args[args.length - 1]);
                    if (listeners.get("setOnCameraIdleListener") != null)
                        call(listeners.get("setOnCameraIdleListener"));
                });
                return null;
            default:
                if (method.getReturnType() == CameraPosition.class)
                    return position;
                if (name.startsWith("setOn") && args != null && args.length == 1) {
                    listeners.put(name, args[0]);
                    // FragmentUnits sets up its station clusters once it has reset its station data
                    if (name.equals("setOnCameraIdleListener"))
                        StationGate.OPEN.release();
                    return null;
                }
                return answer(proxy, method, args);
        }
    }

    /** The camera after the move: a position, or a target (a point or the centre of bounds) and a zoom. */
    private static CameraPosition after(CameraPosition now, Object[] move) {
        Object first = move.length > 0 ? move[0] : null;
        if (first instanceof CameraPosition)
            return (CameraPosition) first;
        LatLng target = first instanceof LatLng ? (LatLng) first
                : first instanceof LatLngBounds ? ((LatLngBounds) first).getCenter() : now.target;
        float zoom = move.length > 1 && move[1] instanceof Float ? (Float) move[1]
                : first instanceof Float ? (Float) first : now.zoom;
        return new CameraPosition(target, zoom, now.tilt, now.bearing);
    }

    /** A marker's delegate: its options, and whether it is visible. */
    private final class MarkerDelegate implements InvocationHandler {
        final MarkerOptions options;
        boolean visible;

        MarkerDelegate(MarkerOptions options) {
            this.options = options;
            this.visible = options.isVisible();
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) {
            String name = method.getName();
            if (method.getReturnType() == LatLng.class) {
                return options.getPosition();
            } else if (name.equals(MARKER.get("snippet"))) {
                return options.getSnippet();
            } else if (name.equals(MARKER.get("title"))) {
                return options.getTitle();
            } else if (name.equals(MARKER.get("visible"))) {
                return visible;
            } else if (name.equals(MARKER.get("setVisible"))) {
                visible = (Boolean) args[0];
                return null;
            } else if (name.equals(MARKER.get("remove"))) {
                markers.remove(proxy);
                return null;
            } else if (name.equals(MARKER.get("hashCode"))) {
                return System.identityHashCode(proxy);
            } else if (method.getReturnType() == boolean.class && args != null && args.length == 1
                    && method.getParameterTypes()[0].isInterface()) {
                return args[0] == proxy;
            }
            return answer(proxy, method, args);
        }
    }

    /** Any other object of the map's API: keeps the arguments it was made from. */
    private static final class Stub implements InvocationHandler {
        final Object[] args;

        Stub(Object[] args) {
            this.args = args == null ? new Object[0] : args;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) {
            return answer(proxy, method, args);
        }
    }

    private static Object answer(Object proxy, Method method, Object[] args) {
        Class<?> type = method.getReturnType();
        if (method.getDeclaringClass() == Object.class) {
            return method.getName().equals("equals") ? proxy == args[0]
                    : method.getName().equals("hashCode") ? System.identityHashCode(proxy) : "stand-in";
        } else if (type == VisibleRegion.class) {
            return new VisibleRegion(WORLD.southwest, WORLD.northeast, WORLD.southwest, WORLD.northeast, WORLD);
        } else if (type == boolean.class) {
            return false;
        } else if (type == int.class || type == long.class || type == float.class || type == double.class) {
            return type == int.class ? (Object) 0 : type == long.class ? (Object) 0L
                    : type == float.class ? (Object) 0f : (Object) 0d;
        } else if (type.isInterface()) {
            return proxy(type, new Stub(args));
        }
        return null;
    }

    private static Object proxy(Class<?> type, InvocationHandler handler) {
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, handler);
    }

    /** An object of the map's API made over a delegate (its one constructor takes the delegate). */
    private static Object make(Class<?> type, InvocationHandler handler) {
        try {
            java.lang.reflect.Constructor<?> constructor = type.getConstructors()[0];
            return constructor.newInstance(proxy(constructor.getParameterTypes()[0], handler));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Marker marker(Object delegate) {
        try {
            return (Marker) Marker.class.getConstructors()[0].newInstance(delegate);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Gives a factory its delegate, through its static initialiser method. */
    private static void init(Class<?> factory) {
        for (Method method : factory.getMethods()) {
            if (Modifier.isStatic(method.getModifiers()) && method.getParameterCount() == 1
                    && method.getReturnType() == void.class && method.getParameterTypes()[0].isInterface()) {
                try {
                    method.invoke(null, proxy(method.getParameterTypes()[0], new Stub(null)));
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    /** Tells a camera move's callback that it finished (the map's wrapper keeps it in a field). */
    private static void finish(Object wrapper) {
        for (java.lang.reflect.Field field : wrapper == null ? new java.lang.reflect.Field[0] : wrapper.getClass().getDeclaredFields()) {
            if (field.getType() == GoogleMap.CancelableCallback.class) {
                try {
                    field.setAccessible(true);
                    ((GoogleMap.CancelableCallback) field.get(wrapper)).onFinish();
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    /** Notes which delegate method a Marker method calls. */
    private static void probe(String what, Consumer<Marker> call) {
        call.accept((Marker) make(Marker.class, (proxy, method, args) -> {
            MARKER.put(what, method.getName());
            return answer(proxy, method, args);
        }));
    }

    /** Calls the callback method of a listener the map was given (the one its interface declares). */
    private static void call(Object listener, Object... arguments) {
        List<Class<?>> types = new ArrayList<>();
        for (Class<?> c = listener.getClass(); c != null; c = c.getSuperclass())
            types.addAll(Arrays.asList(c.getInterfaces()));
        for (Class<?> type : types) {
            for (Method method : type.getName().startsWith("com.google") ? type.getDeclaredMethods() : new Method[0]) {
                if (method.getParameterCount() == arguments.length && (arguments.length == 0
                        || method.getParameterTypes()[0].isInstance(arguments[0]))) {
                    try {
                        method.invoke(listener, arguments);
                        return;
                    } catch (ReflectiveOperationException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
        throw new IllegalArgumentException("no callback for " + Arrays.toString(arguments));
    }
}
