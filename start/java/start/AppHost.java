/*
 * Runs the app in a Robolectric sandbox the way a phone and its user would: main starts an
 * optional stub server and has JUnit run run(), which reads intent options and steps from a system
 * property, launches the first activity and then performs each step. After every step settle()
 * plays the system's part on a stack of Entry objects whose last element is the activity in front,
 * and show() prints that screen and writes a screenshot. Pending system screens (a permission
 * dialog, a camera or gallery) live in fields shared by settle(), perform() and show(). Views are
 * found by text or "#id" among shown views only, scrolling lists when needed.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import b.a.a.b.a_2;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * The start (README "Start"): hosts the app under Robolectric as a phone would and carries out
 * user steps given on the command line. Not a test: main() runs it with JUnit's runner only
 * because Robolectric's sandbox is set up that way.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppHost {

    public static void main(String[] args) throws Exception {
        // JUnit creates the test class itself, so the arguments reach run() through this property,
        // joined by newlines here and split there again.
        System.setProperty("start.args", String.join("\n", args));
        // TLS set up once before Robolectric adds its Conscrypt provider, which cannot initialise
        // the JDK's elliptic-curve groups
        javax.net.ssl.SSLContext.getDefault().createSSLEngine();
        // The stub server is found by name so the host also runs without it; it needs a static
        // start() and instance methods getPort() and stop(). Only a missing class is tolerated:
        // any other reflection failure ends main.
        Object server = null;
        try {
            Class<?> c = Class.forName("stubserver.StubServer");
            server = c.getMethod("start").invoke(null);
            System.out.println("stub server on 127.0.0.1:" + c.getMethod("getPort").invoke(server));
        } catch (ClassNotFoundException e) {
            System.out.println("no stub server on the classpath");
        }
        Result result = new JUnitCore().run(AppHost.class);
        // An AssertionError is a step that could not be done, such as nothing shown with the text
        // to tap, so only its message is printed; any other exception came from the app or the
        // sandbox and is printed with its trace.
        for (Failure f : result.getFailures()) {
            System.out.println(f.getException() instanceof AssertionError ? f.getMessage() : "app stopped: " + f.getTrace());
        }
        if (server != null) {
            server.getClass().getMethod("stop").invoke(server);
        }
        // Exit code 1 whenever any failure was recorded, 0 otherwise.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** An activity of the task with the activity and request code it was started by. */
    private static class Entry {
        ActivityController<? extends Activity> controller;
        /**
         * Caller and request code matter only when requestCode is 0 or more: the first activity
         * and links opened from outside get -1 and no caller, so their results go nowhere.
         */
        Activity caller;
        int requestCode;
    }

    /**
     * The task's back stack; its last entry is the activity in front, and run() stops taking steps
     * once it is empty.
     */
    private final List<Entry> stack = new ArrayList<>();
    /**
     * Keyed by service class name, so repeated starts reach the one created instance, whose
     * onCreate therefore runs once.
     */
    private final Map<String, Service> services = new HashMap<>();
    /**
     * Screenshots go here; the start.dir property overrides the default target/start.
     */
    private final File dir = new File(System.getProperty("start.dir", "target/start"));
    private Application app;
    /**
     * Threads alive when run() began; waitForBackground counts only threads outside this snapshot
     * as the app's work.
     */
    private Set<Thread> ownThreads;
    /**
     * step numbers each printed screen and its file; toasts is the toast count already printed;
     * startId grows by one for every onStartCommand across all services.
     */
    private int step, toasts, startId;
    /** A permission request the system's dialog shows, and the activity that asked. */
    private ShadowActivity.IntentForResult permission;
    private Entry asking;
    /** The camera or gallery the app opened for a photo, and the activity that asked. */
    private ShadowActivity.IntentForResult photo;
    private Entry photoAsking;
    private int photos;
    /**
     * The next download id to fetch: settle() asks the download manager for this id and moves on
     * until none is queued, so each request is fetched once and in id order.
     */
    private long downloads;
    /**
     * Notifications already printed, so show() prints each one once.
     */
    private final Set<Notification> notifications = new HashSet<>();

    @Test
    public void run() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ownThreads = Thread.getAllStackTraces().keySet();
        dir.mkdirs();
        // Adds a rotation vector sensor and an accelerometer, so getDefaultSensor can return them
        // to the app and to the sensor step.
        SensorManager sensors = (SensorManager) app.getSystemService(Application.SENSOR_SERVICE);
        for (int type : new int[]{Sensor.TYPE_ROTATION_VECTOR, Sensor.TYPE_ACCELEROMETER}) {
            shadowOf(sensors).addSensor(ShadowSensor.newInstance(type));
        }
        // With no arguments the property is empty and splits into one empty string, which the next
        // line removes.
        List<String> args = new ArrayList<>(Arrays.asList(System.getProperty("start.args", "").split("\n")));
        args.remove("");
        Intent intent = new Intent(Intent.ACTION_MAIN);
        String activity = null;
        // Options lead the arguments, each taking the words after it: -n an activity class, -d a
        // uri to view, --grant a permission, typed extras a key and a value; the first word not
        // starting with "-" begins the steps.
        while (!args.isEmpty() && args.get(0).startsWith("-")) {
            String option = args.remove(0);
            if (option.equals("-n")) {
                activity = args.remove(0);
                continue;
            }
            if (option.equals("-d")) {
                intent.setAction(Intent.ACTION_VIEW).setData(Uri.parse(args.remove(0)));
                continue;
            }
            if (option.equals("--grant")) {
                String name = args.remove(0);
                // A bare name gets the platform prefix: CAMERA becomes android.permission.CAMERA,
                // while a name with a dot stays as given.
                shadowOf(app).grantPermissions(name.contains(".") ? name : "android.permission." + name);
                continue;
            }
            String key = args.remove(0), value = args.remove(0);
            switch (option) {
                case "--es": intent.putExtra(key, value); break;
                // A value starting with @ names a resource: @string/title is looked up as
                // string/title in the app's package, giving its id, or 0 when there is none.
                case "--ei": intent.putExtra(key, value.startsWith("@") ? app.getResources()
                        .getIdentifier(value.substring(1), null, app.getPackageName()) : Integer.parseInt(value)); break;
                case "--el": intent.putExtra(key, Long.parseLong(value)); break;
                case "--ef": intent.putExtra(key, Float.parseFloat(value)); break;
                case "--ed": intent.putExtra(key, Double.parseDouble(value)); break;
                case "--ez": intent.putExtra(key, Boolean.parseBoolean(value)); break;
                default: throw new AssertionError("unknown option " + option);
            }
        }
        // Without -n the activity is resolved from the intent: the app's launcher activity, or
        // with -d whichever activity takes the uri, which has to belong to the app.
        if (activity == null) {
            if (intent.getData() == null) {
                intent.addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
            }
            ResolveInfo ri = app.getPackageManager().resolveActivity(intent, 0);
            if (ri == null || !ri.activityInfo.packageName.equals(app.getPackageName())) {
                throw new AssertionError("no activity of the app opens " + intent.getData());
            }
            activity = ri.activityInfo.name;
        }
        intent.setClassName(app, activity);
        // No caller and request code -1, so the first activity returns no result; settle() before
        // the first print follows anything it starts at once.
        launch(intent, null, -1);
        settle();
        show("start");
        // Steps run until the app ends; as a step, -d takes the next argument as a link opened
        // from outside the app, and both words together label the printed screen.
        for (int i = 0; i < args.size() && !stack.isEmpty(); i++) {
            String s = args.get(i);
            if (s.equals("-d")) {
                s += " " + args.get(++i);
                open(Uri.parse(args.get(i)));
            } else {
                perform(s);
            }
            settle();
            show(s);
        }
    }

    /** The field typed into last; a key goes to it. */
    private View typed;

    private void perform(String s) throws Exception {
        // A step is verb:argument, split at the first colon: "type:#query=Villach" gives verb type
        // and argument "#query=Villach"; "back" has no colon, leaving the argument empty.
        String verb = s.contains(":") ? s.substring(0, s.indexOf(':')) : s;
        String arg = s.substring(verb.length()).replaceFirst("^:", "");
        // Top activity and shown dialog are read before the step acts, so key and back go to what
        // was in front.
        Activity a = top();
        Dialog d = dialog();
        switch (verb) {
            case "tap":
                tap(find(arg));
                break;
            case "type":
                // The target is named before the first = and the value follows it. A rating bar
                // takes the value as a float; a view that is not a text view is searched for its
                // first shown EditText.
                View field = find(arg.substring(0, arg.indexOf('=')));
                if (field instanceof RatingBar) {
                    ((RatingBar) field).setRating(Float.parseFloat(arg.substring(arg.indexOf('=') + 1)));
                    break;
                }
                if (!(field instanceof TextView)) {
                    List<View> inner = new ArrayList<>();
                    collect(field, inner);
                    field = inner.stream().filter(v -> v instanceof EditText).findFirst()
                            .orElseThrow(() -> new AssertionError("no field " + arg));
                }
                // Focus moves to the field and it is remembered, so a following key step reaches
                // it; setText replaces the whole content.
                field.requestFocus();
                typed = field;
                ((TextView) field).setText(arg.substring(arg.indexOf('=') + 1));
                break;
            case "key":
                // A key goes to the field typed into last, else to the focused view of the dialog
                // or activity; "key:ENTER" sends KEYCODE_ENTER as a down and an up event.
                View focused = typed != null ? typed : d != null ? d.getCurrentFocus() : a.getCurrentFocus();
                int code = KeyEvent.keyCodeFromString("KEYCODE_" + arg);
                focused.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
                focused.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
                break;
            case "back":
                // Back goes to a shown dialog before the activity; an activity that finishes is
                // then removed by settle().
                if (d != null) {
                    d.onBackPressed();
                } else {
                    a.onBackPressed();
                }
                break;
            case "menu":
                // Items are matched by title or "#id" among visible ones, submenus included, and
                // selected as the options panel would select them.
                Menu menu = optionsMenu(a);
                MenuItem item = findItem(menu, arg);
                if (item == null) {
                    throw new AssertionError("no menu item " + arg);
                }
                a.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
                break;
            case "dialog":
                if (d == null) {
                    throw new AssertionError("no dialog is open");
                }
                // indexOf gives 0, 1, 2 for neutral, negative, positive; minus 3 these are -3, -2,
                // -1, the platform's BUTTON_NEUTRAL, BUTTON_NEGATIVE and BUTTON_POSITIVE. Any
                // other word gives -1 - 3 = -4, and the argument is then a text or id inside the
                // dialog.
                int which = Arrays.asList("neutral", "negative", "positive").indexOf(arg) - 3;
                if (which > -4) {
                    View button;
                    try {
                        button = (View) d.getClass().getMethod("getButton", int.class).invoke(d, which);
                    } catch (NoSuchMethodException e) {
                        // a dialog of its own layout: its buttons in the platform's order neutral, negative, positive
                        List<View> buttons = new ArrayList<>();
                        buttons(d.getWindow().getDecorView(), buttons);
                        // Counted from the end: positive (-1) is the last button, negative the one
                        // before. With two buttons, neutral gives index -1 and counts as missing.
                        button = buttons.size() + which >= 0 ? buttons.get(buttons.size() + which) : null;
                    }
                    // A button that exists but is not shown counts as missing as well.
                    if (button == null || !button.isShown()) {
                        throw new AssertionError("the dialog has no " + arg + " button");
                    }
                    button.performClick();
                } else {
                    tap(find(d.getWindow().getDecorView(), arg, true));
                }
                break;
            case "permission":
                // Only while settle() holds a request; the answer is the same for every permission
                // asked.
                if (permission == null || !arg.matches("allow|deny")) {
                    throw new AssertionError(permission == null ? "no permission is asked for" : "permission:allow or permission:deny");
                }
                String[] names = permission.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
                int[] results = new int[names.length];
                Arrays.fill(results, arg.equals("allow") ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
                // The shadow application is updated too, so later permission checks by the app
                // match the answer.
                if (arg.equals("allow")) {
                    shadowOf(app).grantPermissions(names);
                } else {
                    shadowOf(app).denyPermissions(names);
                }
                // the dialog closes: the result goes to the activity that asked, which is resumed
                Method dispatchResult = Activity.class.getDeclaredMethod("dispatchActivityResult", String.class, int.class,
                        int.class, Intent.class, String.class);
                dispatchResult.setAccessible(true);
                // Activity routes a result with this who prefix to onRequestPermissionsResult; the
                // method is not public, hence the reflection. The answer reaches the asker even if
                // it is no longer in front.
                dispatchResult.invoke(asking.controller.get(), "@android:requestPermissions:", permission.requestCode, Activity.RESULT_OK,
                        new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results), "permission");
                permission = null;
                // The asker is resumed only if it is still the activity in front; settle() had
                // paused it.
                if (stack.contains(asking) && asking == stack.get(stack.size() - 1)) {
                    asking.controller.resume();
                }
                break;
            case "gps":
                // The main looper's clock moves on 10 seconds and its work due by then runs before
                // each fix. "gps:46.61,13.85,500" gives latitude 46.61, longitude 13.85 and
                // altitude 500, reported with 5 m accuracy.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
                String[] p = arg.split(",");
                Location fix = new Location(LocationManager.GPS_PROVIDER);
                fix.setLatitude(Double.parseDouble(p[0]));
                fix.setLongitude(Double.parseDouble(p[1]));
                if (p.length > 2) {
                    fix.setAltitude(Double.parseDouble(p[2]));
                }
                fix.setAccuracy(5);
                fix.setTime(System.currentTimeMillis());
                fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
                // each context of the app may hold its own location manager
                Set<LocationManager> managers = new LinkedHashSet<>();
                managers.add(app.getSystemService(LocationManager.class));
                stack.forEach(e -> managers.add(e.controller.get().getSystemService(LocationManager.class)));
                services.values().forEach(service -> managers.add(service.getSystemService(LocationManager.class)));
                for (LocationManager manager : managers) {
                    shadowOf(manager).simulateLocation(fix);
                }
                break;
            case "sensor":
                String name = arg.substring(0, arg.indexOf('='));
                // The name picks Sensor's constant: "sensor:accelerometer=0,9.81,0" reads
                // TYPE_ACCELEROMETER and sends three values; an unknown name throws
                // NoSuchFieldException.
                int type = Sensor.class.getField("TYPE_" + name.toUpperCase()).getInt(null);
                String[] numbers = arg.substring(arg.indexOf('=') + 1).split(",");
                float[] values = new float[numbers.length];
                for (int i = 0; i < values.length; i++) {
                    values[i] = Float.parseFloat(numbers[i]);
                }
                SensorManager sensors = app.getSystemService(SensorManager.class);
                Sensor sensor = sensors.getDefaultSensor(type);
                if (sensor == null) {
                    throw new AssertionError("the phone has no sensor " + name);
                }
                shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values)
                        .setAccuracy(SensorManager.SENSOR_STATUS_ACCURACY_HIGH).setTimestamp(SystemClock.elapsedRealtimeNanos()).build(), sensor);
                break;
            case "scan":
                List<View> shown = new ArrayList<>();
                collect(a.getWindow().getDecorView(), shown);
                // The first shown a_2 on the screen receives the argument through deliver; a false
                // return fails the step.
                a_2 scanner = (a_2) shown.stream().filter(v -> v instanceof a_2).findFirst()
                        .orElseThrow(() -> new AssertionError("no scanner is shown"));
                if (!scanner.deliver(arg)) {
                    throw new AssertionError("the scanner is not scanning");
                }
                break;
            case "photo":
                // Only while settle() holds a camera or gallery request; the image file is read
                // from the host's disk.
                if (photo == null) {
                    throw new AssertionError("neither camera nor gallery is open");
                }
                File image = new File(arg);
                if (!image.isFile()) {
                    throw new AssertionError("no image file " + arg);
                }
                byte[] bytes = Files.readAllBytes(image.toPath());
                Intent picked = new Intent();
                if (MediaStore.ACTION_IMAGE_CAPTURE.equals(photo.intent.getAction())) {
                    // the camera writes the photo to the output the app gave and hands it back
                    Uri output = photo.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
                    try (OutputStream out = app.getContentResolver().openOutputStream(output)) {
                        out.write(bytes);
                    }
                    picked.setData(output);
                } else {
                    // the gallery hands back a content uri of its own
                    picked.setData(Uri.parse("content://media/external/images/media/" + ++photos));
                    // The supplier opens a new stream over the same bytes each time the app reads
                    // the uri.
                    shadowOf(app.getContentResolver()).registerInputStreamSupplier(picked.getData(), () -> new ByteArrayInputStream(bytes));
                }
                // The result reaches the asker even if it is no longer in front; it is resumed
                // only when it is.
                shadowOf(photoAsking.controller.get()).callOnActivityResult(photo.requestCode, Activity.RESULT_OK, picked);
                photo = null;
                if (stack.contains(photoAsking) && photoAsking == stack.get(stack.size() - 1)) {
                    photoAsking.controller.resume();
                }
                break;
            case "wait":
                // Background work finishes first; "wait:2000" then moves the main looper on two
                // more seconds.
                waitForBackground();
                if (!arg.isEmpty()) {
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Long.parseLong(arg)));
                }
                break;
            default:
                throw new AssertionError("unknown step " + s);
        }
    }

    /**
     * Throws when the stack is empty; every caller reaches it only while an activity is left.
     */
    private Activity top() {
        return stack.get(stack.size() - 1).controller.get();
    }

    private void launch(Intent intent, Activity caller, int requestCode) throws Exception {
        // The activity in front is paused and stopped as the new one covers it, unless it is
        // finishing, since settle() then destroys it.
        if (!stack.isEmpty()) {
            ActivityController<?> below = stack.get(stack.size() - 1).controller;
            if (!below.get().isFinishing()) {
                below.pause().stop();
            }
        }
        Entry e = new Entry();
        e.controller = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent);
        e.caller = caller;
        e.requestCode = requestCode;
        // Set only for a start for result, so getCallingActivity in the new activity names the
        // caller.
        if (requestCode >= 0) {
            shadowOf(e.controller.get()).setCallingActivity(caller.getComponentName());
        }
        stack.add(e);
        // setup() takes the new activity through create, start and resume to visible; it is
        // already on the stack while this runs.
        e.controller.setup();
    }

    /** Follows the app as the system would: started services and activities, finished activities. */
    private void settle() throws Exception {
        // Repeats until a pass changes nothing, since a started service, a result or a finished
        // activity can start more work; it stops at once when no activity is left.
        for (boolean changed = true; changed && !stack.isEmpty(); ) {
            // Runs the main looper's work that is due now, without moving its clock.
            shadowOf(Looper.getMainLooper()).idle();
            changed = false;
            Intent serviceIntent;
            while ((serviceIntent = shadowOf(app).getNextStartedService()) != null) {
                startService(serviceIntent);
                changed = true;
            }
            DownloadManager downloader = app.getSystemService(DownloadManager.class);
            for (DownloadManager.Request r; (r = shadowOf(downloader).getRequest(downloads)) != null; downloads++) {
                download(downloads, shadowOf(r));
                changed = true;
            }
            // Only the activity in front is asked for the activities it started; each is put at
            // the front of the list, so the list holds them in the reverse of the order they were
            // taken.
            Activity caller = top();
            List<ShadowActivity.IntentForResult> started = new ArrayList<>();
            for (ShadowActivity.IntentForResult f; (f = shadowOf(caller).getNextStartedActivityForResult()) != null; ) {
                started.add(0, f);
            }
            for (ShadowActivity.IntentForResult f : started) {
                // A permission request is not launched: it is kept for the permission step and
                // show(), and the asker is paused.
                if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(f.intent.getAction())) {
                    // the system's dialog comes to the front of the asking activity
                    permission = f;
                    asking = stack.get(stack.size() - 1);
                    asking.controller.pause();
                    continue;
                }
                // Only a start for result counts as asking for a photo; it is kept for the photo
                // step.
                if (f.requestCode >= 0 && (MediaStore.ACTION_IMAGE_CAPTURE.equals(f.intent.getAction())
                        || Intent.ACTION_GET_CONTENT.equals(f.intent.getAction()))) {
                    // the camera or the gallery comes to the front of the asking activity
                    photo = f;
                    photoAsking = stack.get(stack.size() - 1);
                    photoAsking.controller.pause();
                    continue;
                }
                // Any other intent needs an activity of the app; one that resolves elsewhere or
                // nowhere is printed instead, as leaving the app.
                ResolveInfo ri = app.getPackageManager().resolveActivity(f.intent, 0);
                if (ri == null || !ri.activityInfo.packageName.equals(app.getPackageName())) {
                    printOutside(f.intent);
                    continue;
                }
                f.intent.setClassName(app, ri.activityInfo.name);
                launch(f.intent, caller, f.requestCode);
                changed = true;
            }
            // Walking down from the top lets an entry be removed at i without skipping the ones
            // below.
            for (int i = stack.size() - 1; i >= 0; i--) {
                Entry e = stack.get(i);
                Activity a = e.controller.get();
                if (!a.isFinishing()) {
                    continue;
                }
                boolean wasTop = i == stack.size() - 1;
                stack.remove(i);
                e.controller.pause().stop().destroy();
                changed = true;
                // The result goes back only to a caller still on the stack; an activity started
                // without a request code returns nothing.
                if (e.requestCode >= 0 && stack.stream().anyMatch(x -> x.controller.get() == e.caller)) {
                    shadowOf(e.caller).callOnActivityResult(e.requestCode, shadowOf(a).getResultCode(),
                            shadowOf(a).getResultIntent());
                }
                // Only when the removed activity was in front does the one below come back, by
                // restart and resume since launch() stopped it; if it is finishing too, the loop
                // reaches it next.
                if (wasTop && !stack.isEmpty() && !top().isFinishing()) {
                    stack.get(stack.size() - 1).controller.restart().resume();
                }
            }
        }
    }

    /** A link tapped outside the app (in a mail): the app's activity for it comes to the front, else the browser shows it. */
    private void open(Uri uri) throws Exception {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        ResolveInfo ri = app.getPackageManager().resolveActivity(intent, 0);
        // An activity of the app takes the link: it goes on top with no caller and no request
        // code.
        if (ri != null && ri.activityInfo.packageName.equals(app.getPackageName())) {
            launch(intent.setClassName(app, ri.activityInfo.name), null, -1);
            return;
        }
        HttpURLConnection c = (HttpURLConnection) new URL(uri.toString()).openConnection();
        int status = c.getResponseCode();
        // From 400 up the body is the error stream, which can be null; the status then follows the
        // uri in the output.
        try (InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream()) {
            System.out.println("browser: " + uri + (status < 400 ? "" : " (HTTP " + status + ")"));
            printLines(htmlText(in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8)));
        }
    }

    /** Fetches a queued download into its destination, as the system's download manager does, and announces its end. */
    private void download(long id, ShadowDownloadManager.ShadowRequest request) throws Exception {
        Uri destination = request.getDestination();
        // With no destination the file goes to the cache directory as download-<id>, e.g.
        // download-0 for the first request.
        File file = destination != null ? new File(destination.getPath()) : new File(app.getCacheDir(), "download-" + id);
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(request.getUri().toString()).openConnection();
            for (Pair<String, String> header : request.getRequestHeaders()) {
                c.setRequestProperty(header.first, header.second);
            }
            // A status of 400 or more fails the download like a broken connection does: both end
            // in STATUS_FAILED.
            if (c.getResponseCode() >= 400) {
                throw new IOException("HTTP " + c.getResponseCode());
            }
            file.getParentFile().mkdirs();
            try (InputStream in = c.getInputStream()) {
                Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            // Total and received size are both the file's length, so the request reads as fully
            // received.
            request.setTotalSize(file.length());
            request.setBytesSoFar(file.length());
            request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
            System.out.println("download: " + request.getUri() + " -> " + file + " (" + file.length() + " bytes)");
        } catch (IOException e) {
            request.setStatus(DownloadManager.STATUS_FAILED);
            System.out.println("download failed: " + request.getUri() + " (" + e.getMessage() + ")");
        }
        // The completion broadcast is sent after success and failure alike, carrying the id.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
    }

    /** An intent no activity of the app takes; what is sent (a mail, a share) as its receiver would show it. */
    private void printOutside(Intent intent) {
        // A chooser is unwrapped to the intent it offers; its title is printed along with it.
        Intent send = Intent.ACTION_CHOOSER.equals(intent.getAction()) ? intent.getParcelableExtra(Intent.EXTRA_INTENT) : intent;
        // startsWith covers both android.intent.action.SEND and SEND_MULTIPLE; anything else is
        // printed as the bare intent.
        if (send == null || send.getAction() == null || !send.getAction().startsWith(Intent.ACTION_SEND)) {
            System.out.println("started outside the app: " + intent);
            return;
        }
        System.out.println("started outside the app: " + (send != intent ? "chooser \"" + intent.getCharSequenceExtra(Intent.EXTRA_TITLE) + "\" for " : "")
                + send.getAction() + (send.getType() != null ? " " + send.getType() : "") + (send.getData() != null ? " " + send.getData() : ""));
        if (send.hasExtra(Intent.EXTRA_EMAIL)) {
            System.out.println("  to: " + String.join(", ", send.getStringArrayExtra(Intent.EXTRA_EMAIL)));
        }
        if (send.hasExtra(Intent.EXTRA_SUBJECT)) {
            System.out.println("  subject: " + send.getCharSequenceExtra(Intent.EXTRA_SUBJECT));
        }
        // a text made from HTML comes as styled text: its plain text is what the receiver shows
        if (send.hasExtra(Intent.EXTRA_TEXT)) {
            System.out.println("  text:");
            printLines(send.getCharSequenceExtra(Intent.EXTRA_TEXT).toString());
        }
        // Attached streams are listed only when the extra holds a list of uris.
        List<Uri> streams = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        for (Uri stream : streams != null ? streams : new ArrayList<Uri>()) {
            System.out.println("  attached: " + stream);
        }
    }

    private void startService(Intent intent) throws Exception {
        // A service the app cannot resolve is reported, not treated as an error.
        ResolveInfo ri = app.getPackageManager().resolveService(intent, 0);
        if (ri == null) {
            System.out.println("no service for " + intent);
            return;
        }
        Service s = services.get(ri.serviceInfo.name);
        if (s == null) {
            s = Robolectric.buildService(Class.forName(ri.serviceInfo.name).asSubclass(Service.class), intent)
                    .create().get();
            services.put(ri.serviceInfo.name, s);
        }
        // Every start, first or repeated, reaches onStartCommand with a new id: 1, then 2, and so
        // on across all services.
        s.onStartCommand(intent, 0, ++startId);
    }

    /** Waits until the main looper is idle and no background thread of the app is working. */
    private void waitForBackground() throws InterruptedException {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // Polls every 50 ms until three polls in a row find nothing busy, or 1200 polls have
        // passed (about a minute of sleeping); reaching the limit ends the wait without an error.
        for (int quiet = 0, n = 0; quiet < 3 && n < 1200; n++) {
            shadowOf(Looper.getMainLooper()).idle();
            // Busy means AsyncTask's pool has a task running or queued.
            boolean busy = pool.getActiveCount() > 0 || !pool.getQueue().isEmpty();
            // A thread started since run() began counts while runnable or blocked; a waiting or
            // sleeping one does not.
            for (Thread t : Thread.getAllStackTraces().keySet()) {
                // the stub server's threads stand for other machines: their open connections are not the app's work
                busy |= !ownThreads.contains(t) && t != Thread.currentThread() && !t.getName().equals("stub-server")
                        && (t.getState() == Thread.State.RUNNABLE || t.getState() == Thread.State.BLOCKED);
            }
            // Any busy poll starts the count of quiet polls again.
            quiet = busy ? 0 : quiet + 1;
            Thread.sleep(50);
        }
    }

    private Dialog dialog() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // Searched from the newest, skipping dialogs no longer showing; null when none is.
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing()) {
                return dialogs.get(i);
            }
        }
        return null;
    }

    private Menu optionsMenu(Activity a) {
        // The menu Robolectric recorded for the activity, else one built by calling
        // onCreatePanelMenu on a fresh MenuBuilder.
        Menu menu = shadowOf(a).getOptionsMenu();
        if (menu == null) {
            menu = new MenuBuilder(a);
            a.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        }
        // Prepared on every call, so visibility and titles reflect the activity's current state.
        a.onPrepareOptionsMenu(menu);
        return menu;
    }

    private MenuItem findItem(Menu menu, String name) {
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            // Visible items match by title or by "#" and their id's entry name, e.g. #save;
            // submenus are searched depth first after their item.
            if (item.isVisible() && (name.equals(String.valueOf(item.getTitle())) || name.equals("#" + idName(item.getItemId())))) {
                return item;
            }
            MenuItem sub = item.hasSubMenu() ? findItem(item.getSubMenu(), name) : null;
            if (sub != null) {
                return sub;
            }
        }
        return null;
    }

    /** The shown view of a dialog, else of the screen, with the id "#name" or the text given. */
    private View find(String name) {
        // The dialog is searched first without failing; if nothing there matches, the screen
        // behind it is searched and must match.
        Dialog d = dialog();
        View v = d != null ? find(d.getWindow().getDecorView(), name, false) : null;
        return v != null ? v : find(top().getWindow().getDecorView(), name, true);
    }

    private View find(View root, String name, boolean required) {
        // Views already shown are tried before any list is scrolled.
        View v = match(root, name);
        v = v != null ? v : scrollTo(root, name);
        if (v == null && required) {
            throw new AssertionError("nothing shown as " + name);
        }
        return v;
    }

    private View match(View root, String name) {
        List<View> views = new ArrayList<>();
        collect(root, views);
        for (View v : views) {
            // A "#" name compares resource entry names; any other name compares the view's text,
            // hint or description.
            if (name.startsWith("#") ? name.equals("#" + idName(v.getId())) : name.equals(text(v))) {
                return v;
            }
        }
        // Second pass, for text only: a view containing the name is taken when no view equals it,
        // so "Save" prefers a view reading exactly Save over an earlier Save all.
        for (View v : views) {
            if (!name.startsWith("#") && text(v) != null && text(v).contains(name)) {
                return v;
            }
        }
        return null;
    }

    /** Scrolls the lists and pages below root, as a user would, until a view with that name is shown. */
    private View scrollTo(View root, String name) {
        List<View> views = new ArrayList<>();
        collect(root, views);
        // The first collected view is root itself and is skipped; otherwise the nested call
        // scrollTo(v, name) below would scroll v again and never end.
        for (View v : views.subList(1, views.size())) {
            // Position count of a list, a recycler view or a pager with an adapter; any other view
            // gives 0 and is passed over.
            int count = v instanceof AbsListView ? ((AbsListView) v).getCount()
                    : v instanceof RecyclerView && ((RecyclerView) v).getAdapter() != null ? ((RecyclerView) v).getAdapter().getItemCount()
                    : v instanceof ViewPager && ((ViewPager) v).getAdapter() != null ? ((ViewPager) v).getAdapter().getCount() : 0;
            for (int i = 0; i < count; i++) {
                if (v instanceof AbsListView) {
                    ((AbsListView) v).setSelection(i);
                } else if (v instanceof RecyclerView) {
                    ((RecyclerView) v).scrollToPosition(i);
                } else {
                    ((ViewPager) v).setCurrentItem(i, false);
                }
                // Measured and laid out at its current size after each move, so the views for the
                // new position exist before matching.
                v.measure(View.MeasureSpec.makeMeasureSpec(v.getWidth(), View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(v.getHeight(), View.MeasureSpec.EXACTLY));
                v.layout(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
                View found = match(v, name);
                // Lists nested in the item are scrolled as well; the list stays at the position
                // where the name was found.
                found = found != null ? found : scrollTo(v, name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void tap(View v) {
        // Walks up from the view: a child of an adapter view is an item and gets an item click at
        // its position, else the first clickable view on the way takes the click; with neither,
        // the view itself is clicked.
        for (View c = v; c != null; c = c.getParent() instanceof View ? (View) c.getParent() : null) {
            if (c.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) c.getParent();
                int position = list.getPositionForView(c);
                list.performItemClick(c, position, list.getItemIdAtPosition(position));
                return;
            }
            if (c.isClickable()) {
                c.performClick();
                return;
            }
        }
        v.performClick();
    }

    /** The buttons below v, shown or not, in the order of the layout. */
    private void buttons(View v, List<View> out) {
        // CompoundButtons such as check boxes are left out; hidden buttons are kept.
        if (v instanceof Button && !(v instanceof CompoundButton)) {
            out.add(v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                buttons(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    private void collect(View v, List<View> out) {
        // A view that is not shown is skipped with all its children, so match() and print() see
        // only shown views.
        if (!v.isShown()) {
            return;
        }
        // Parents are added before their children, in layout order.
        out.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                // With a pager 360 wide scrolled to 720, a page from 720 to 1080 is kept and one
                // from 0 to 360 dropped.
                View c = ((ViewGroup) v).getChildAt(i);
                // of a pager's pages only the one on screen
                if (!(v instanceof ViewPager) || c.getRight() > v.getScrollX() && c.getLeft() < v.getScrollX() + v.getWidth()) {
                    collect(c, out);
                }
            }
        }
    }

    private String text(View v) {
        CharSequence t = v instanceof TextView ? ((TextView) v).getText() : null;
        // An empty text falls back to the hint, then to the content description; empty everywhere
        // gives null.
        if ((t == null || t.length() == 0) && v instanceof TextView) {
            t = ((TextView) v).getHint();
        }
        if (t == null || t.length() == 0) {
            t = v.getContentDescription();
        }
        return t == null || t.length() == 0 ? null : t.toString();
    }

    private String idName(int id) {
        try {
            // Ids of 0 or less, such as View.NO_ID, have no name; an id without a resource entry
            // makes the lookup throw, which also gives null.
            return id <= 0 ? null : app.getResources().getResourceEntryName(id);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Prints the current screen, a shown dialog, the options menu and new toasts; writes a screenshot. */
    private void show(String what) throws Exception {
        // The step number grows first, so the first screen is step 1, labelled start.
        System.out.println("== " + ++step + ": " + what);
        if (stack.isEmpty()) {
            System.out.println("the app has ended");
            return;
        }
        Activity a = top();
        CharSequence title = a.getTitle();
        // An AppCompat action bar's title is shown in place of the window title when there is a
        // bar.
        if (a instanceof AppCompatActivity) {
            ActionBar bar = ((AppCompatActivity) a).getSupportActionBar();
            title = bar != null ? bar.getTitle() : title;
        }
        System.out.println("screen " + a.getClass().getName() + " \"" + title + "\"");
        print(a.getWindow().getDecorView());
        Menu menu = optionsMenu(a);
        StringBuilder items = new StringBuilder("menu:");
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            String id = idName(item.getItemId());
            items.append(item.isVisible() ? " \"" + item.getTitle() + "\"" + (id != null ? " #" + id : "") : "");
        }
        // Printed only if some visible item was added: the bare prefix menu: is five characters
        // long.
        if (items.length() > 5) {
            System.out.println(items);
        }
        if (permission != null) {
            System.out.println("permission dialog: allow " + String.join(", ", permission.intent
                    .getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)) + "? (permission:allow, permission:deny)");
        }
        if (photo != null) {
            System.out.println((MediaStore.ACTION_IMAGE_CAPTURE.equals(photo.intent.getAction()) ? "camera" : "gallery")
                    + " open: takes a photo (photo:FILE)");
        }
        Dialog d = dialog();
        if (d != null) {
            System.out.println("dialog " + d.getClass().getName());
            print(d.getWindow().getDecorView());
        }
        // Only the latest toast is printed, once, when any toast appeared since the last screen.
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("toast \"" + ShadowToast.getTextOfLatestToast() + "\"");
        }
        for (Notification n : shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications()) {
            if (notifications.add(n)) {
                System.out.println("notification: " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + " / "
                        + n.extras.getCharSequence(Notification.EXTRA_TEXT));
                for (Notification.Action action : n.actions != null ? n.actions : new Notification.Action[0]) {
                    System.out.println("  action \"" + action.title + "\"");
                }
            }
        }
        View root = a.getWindow().getDecorView();
        // The screen is drawn, then a shown dialog over a semi-transparent black layer, centred in
        // the screen.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        if (d != null) {
            View dialogView = d.getWindow().getDecorView();
            canvas.drawColor(0x99000000);
            canvas.translate((root.getWidth() - dialogView.getWidth()) / 2f, (root.getHeight() - dialogView.getHeight()) / 2f);
            dialogView.draw(canvas);
        }
        // Named by step and label with each run of non-word characters turned into _: step 3
        // tap:Save gives 03-tap_Save.png.
        File png = new File(dir, String.format("%02d-%s.png", step, what.replaceAll("[^\\w]+", "_")));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot " + png.getAbsolutePath());
    }

    private void print(View root) {
        List<View> views = new ArrayList<>();
        collect(root, views);
        for (View v : views) {
            String id = idName(v.getId()), text = text(v);
            // Views with an id from the app's own resources rather than the platform's count as
            // own; the package is looked up only when an id name exists.
            boolean own = id != null && !"android".equals(app.getResources().getResourcePackageName(v.getId()));
            // Listed when it has text, is a web or map view, or is an own view other than a Space
            // and either not a group, a clickable group or an adapter view.
            if (text != null || v instanceof WebView || v instanceof MapView || own && !v.getClass().getSimpleName().equals("Space")
                    && (!(v instanceof ViewGroup) || v.isClickable() || v instanceof AdapterView)) {
                System.out.println("  " + v.getClass().getSimpleName() + (own ? " #" + id : "")
                        + (text != null ? " \"" + text + "\"" : ""));
            }
            // A web view's page text and a map's camera, markers and lines are printed below its
            // line.
            if (v instanceof WebView) {
                printLines(pageText((WebView) v));
            }
            if (v instanceof MapView) {
                GoogleMap map = ((MapView) v).getMap();
                LatLng target = map.getCameraPosition().target;
                System.out.println("    camera at " + target.latitude + "," + target.longitude + " zoom " + map.getCameraPosition().zoom);
                for (Marker m : map.getMarkers()) {
                    System.out.println("    marker \"" + m.getTitle() + "\" at " + m.getPosition().latitude + "," + m.getPosition().longitude);
                }
                for (Polyline l : map.getPolylines()) {
                    System.out.println("    line of " + l.getPoints().size() + " points");
                }
            }
        }
    }

    /** The text of the page a web view shows: the HTML it was given, else the page it loaded. */
    private String pageText(WebView w) {
        ShadowWebView shadow = shadowOf(w);
        String url = shadow.getLastLoadedUrl(), html;
        try {
            if (url != null && url.equals(w.getUrl())) {
                try (InputStream in = url.startsWith("file:///android_asset/")
                        ? app.getAssets().open(url.substring(22)) : new URL(url).openStream()) {
                    html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                }
            } else if (shadow.getLastLoadDataWithBaseURL() != null) {
                html = shadow.getLastLoadDataWithBaseURL().data;
            } else if (shadow.getLastLoadData() != null) {
                html = shadow.getLastLoadData().data;
            } else {
                return "";
            }
        } catch (Exception e) {
            // A page that cannot be read is reported in place of its text.
            return "(page " + url + " not loaded: " + e + ")";
        }
        return htmlText(html);
    }

    private String htmlText(String html) {
        // Script and style elements are dropped with their content, matching case-insensitively
        // across lines, the backreference closing the same tag; U+FFFC object replacement
        // characters left by fromHtml are removed.
        html = html.replaceAll("(?is)<(script|style)\\b.*?</\\1>", "");
        return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY).toString().replace("\uFFFC", "");
    }

    private void printLines(String text) {
        // Each non-blank line is trimmed and indented four spaces.
        for (String line : text.split("\n")) {
            if (!line.trim().isEmpty()) {
                System.out.println("    " + line.trim());
            }
        }
    }
}
