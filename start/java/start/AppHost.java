package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.menu.MenuBuilder;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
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
        System.setProperty("start.args", String.join("\n", args));
        // TLS set up once before Robolectric adds its Conscrypt provider, which cannot initialise
        // the JDK's elliptic-curve groups
        javax.net.ssl.SSLContext.getDefault().createSSLEngine();
        Object server = null;
        try {
            Class<?> c = Class.forName("stubserver.StubServer");
            server = c.getMethod("start").invoke(null);
            System.out.println("stub server on 127.0.0.1:" + c.getMethod("getPort").invoke(server));
        } catch (ClassNotFoundException e) {
            System.out.println("no stub server on the classpath");
        }
        Result result = new JUnitCore().run(AppHost.class);
        for (Failure f : result.getFailures()) {
            System.out.println(f.getException() instanceof AssertionError ? f.getMessage() : "app stopped: " + f.getTrace());
        }
        if (server != null) {
            server.getClass().getMethod("stop").invoke(server);
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** An activity of the task with the activity and request code it was started by. */
    private static class Entry {
        ActivityController<? extends Activity> controller;
        Activity caller;
        int requestCode;
    }

    private final List<Entry> stack = new ArrayList<>();
    private final Map<String, Service> services = new HashMap<>();
    private final File dir = new File(System.getProperty("start.dir", "target/start"));
    private Application app;
    private Set<Thread> ownThreads;
    private int step, toasts, startId;

    @Test
    public void run() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ownThreads = Thread.getAllStackTraces().keySet();
        dir.mkdirs();
        List<String> args = new ArrayList<>(Arrays.asList(System.getProperty("start.args", "").split("\n")));
        args.remove("");
        Intent intent = new Intent(Intent.ACTION_MAIN);
        String activity = null;
        while (!args.isEmpty() && args.get(0).startsWith("-")) {
            String option = args.remove(0);
            if (option.equals("-n")) {
                activity = args.remove(0);
                continue;
            }
            String key = args.remove(0), value = args.remove(0);
            switch (option) {
                case "--es": intent.putExtra(key, value); break;
                case "--ei": intent.putExtra(key, value.startsWith("@") ? app.getResources()
                        .getIdentifier(value.substring(1), null, app.getPackageName()) : Integer.parseInt(value)); break;
                case "--el": intent.putExtra(key, Long.parseLong(value)); break;
                case "--ef": intent.putExtra(key, Float.parseFloat(value)); break;
                case "--ed": intent.putExtra(key, Double.parseDouble(value)); break;
                case "--ez": intent.putExtra(key, Boolean.parseBoolean(value)); break;
                default: throw new AssertionError("unknown option " + option);
            }
        }
        if (activity == null) {
            intent.addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
            activity = app.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
        }
        intent.setClassName(app, activity);
        launch(intent, null, -1);
        settle();
        show("start");
        for (String s : args) {
            if (stack.isEmpty()) {
                break;
            }
            perform(s);
            settle();
            show(s);
        }
    }

    /** The field typed into last; a key goes to it. */
    private View typed;

    private void perform(String s) throws Exception {
        String verb = s.contains(":") ? s.substring(0, s.indexOf(':')) : s;
        String arg = s.substring(verb.length()).replaceFirst("^:", "");
        Activity a = top();
        Dialog d = dialog();
        switch (verb) {
            case "tap":
                tap(find(arg));
                break;
            case "type":
                View field = find(arg.substring(0, arg.indexOf('=')));
                if (!(field instanceof TextView)) {
                    List<View> inner = new ArrayList<>();
                    collect(field, inner);
                    field = inner.stream().filter(v -> v instanceof EditText).findFirst()
                            .orElseThrow(() -> new AssertionError("no field " + arg));
                }
                field.requestFocus();
                typed = field;
                ((TextView) field).setText(arg.substring(arg.indexOf('=') + 1));
                break;
            case "key":
                View focused = typed != null ? typed : d != null ? d.getCurrentFocus() : a.getCurrentFocus();
                int code = KeyEvent.keyCodeFromString("KEYCODE_" + arg);
                focused.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
                focused.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
                break;
            case "back":
                if (d != null) {
                    d.onBackPressed();
                } else {
                    a.onBackPressed();
                }
                break;
            case "menu":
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
                int which = Arrays.asList("neutral", "negative", "positive").indexOf(arg) - 3;
                if (which > -4) {
                    ((View) d.getClass().getMethod("getButton", int.class).invoke(d, which)).performClick();
                } else {
                    tap(find(d.getWindow().getDecorView(), arg, true));
                }
                break;
            case "wait":
                waitForBackground();
                if (!arg.isEmpty()) {
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Long.parseLong(arg)));
                }
                break;
            default:
                throw new AssertionError("unknown step " + s);
        }
    }

    private Activity top() {
        return stack.get(stack.size() - 1).controller.get();
    }

    private void launch(Intent intent, Activity caller, int requestCode) throws Exception {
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
        stack.add(e);
        e.controller.setup();
    }

    /** Follows the app as the system would: started services and activities, finished activities. */
    private void settle() throws Exception {
        for (boolean changed = true; changed && !stack.isEmpty(); ) {
            shadowOf(Looper.getMainLooper()).idle();
            changed = false;
            Intent si;
            while ((si = shadowOf(app).getNextStartedService()) != null) {
                startService(si);
                changed = true;
            }
            Activity caller = top();
            List<ShadowActivity.IntentForResult> started = new ArrayList<>();
            for (ShadowActivity.IntentForResult f; (f = shadowOf(caller).getNextStartedActivityForResult()) != null; ) {
                started.add(0, f);
            }
            for (ShadowActivity.IntentForResult f : started) {
                ResolveInfo ri = app.getPackageManager().resolveActivity(f.intent, 0);
                if (ri == null || !ri.activityInfo.packageName.equals(app.getPackageName())) {
                    System.out.println("started outside the app: " + f.intent);
                    continue;
                }
                f.intent.setClassName(app, ri.activityInfo.name);
                launch(f.intent, caller, f.requestCode);
                changed = true;
            }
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
                if (e.requestCode >= 0 && stack.stream().anyMatch(x -> x.controller.get() == e.caller)) {
                    shadowOf(e.caller).callOnActivityResult(e.requestCode, shadowOf(a).getResultCode(),
                            shadowOf(a).getResultIntent());
                }
                if (wasTop && !stack.isEmpty() && !top().isFinishing()) {
                    stack.get(stack.size() - 1).controller.restart().resume();
                }
            }
        }
    }

    private void startService(Intent intent) throws Exception {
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
        s.onStartCommand(intent, 0, ++startId);
    }

    /** Waits until the main looper is idle and no background thread of the app is working. */
    private void waitForBackground() throws InterruptedException {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        for (int quiet = 0, n = 0; quiet < 3 && n < 1200; n++) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean busy = pool.getActiveCount() > 0 || !pool.getQueue().isEmpty();
            for (Thread t : Thread.getAllStackTraces().keySet()) {
                busy |= !ownThreads.contains(t) && t != Thread.currentThread()
                        && (t.getState() == Thread.State.RUNNABLE || t.getState() == Thread.State.BLOCKED);
            }
            quiet = busy ? 0 : quiet + 1;
            Thread.sleep(50);
        }
    }

    private Dialog dialog() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing()) {
                return dialogs.get(i);
            }
        }
        return null;
    }

    private Menu optionsMenu(Activity a) {
        Menu menu = shadowOf(a).getOptionsMenu();
        if (menu == null) {
            menu = new MenuBuilder(a);
            a.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        }
        a.onPrepareOptionsMenu(menu);
        return menu;
    }

    private MenuItem findItem(Menu menu, String name) {
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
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
        Dialog d = dialog();
        View v = d != null ? find(d.getWindow().getDecorView(), name, false) : null;
        return v != null ? v : find(top().getWindow().getDecorView(), name, true);
    }

    private View find(View root, String name, boolean required) {
        List<View> views = new ArrayList<>();
        collect(root, views);
        for (View v : views) {
            if (name.startsWith("#") ? name.equals("#" + idName(v.getId())) : name.equals(text(v))) {
                return v;
            }
        }
        for (View v : views) {
            if (!name.startsWith("#") && text(v) != null && text(v).contains(name)) {
                return v;
            }
        }
        if (required) {
            throw new AssertionError("nothing shown as " + name);
        }
        return null;
    }

    private void tap(View v) {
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

    private void collect(View v, List<View> out) {
        if (!v.isShown()) {
            return;
        }
        out.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    private String text(View v) {
        CharSequence t = v instanceof TextView ? ((TextView) v).getText() : null;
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
            return id == View.NO_ID ? null : app.getResources().getResourceEntryName(id);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Prints the current screen, a shown dialog, the options menu and new toasts; writes a screenshot. */
    private void show(String what) throws Exception {
        System.out.println("== " + ++step + ": " + what);
        if (stack.isEmpty()) {
            System.out.println("the app has ended");
            return;
        }
        Activity a = top();
        CharSequence title = a.getTitle();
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
            items.append(item.isVisible() ? " \"" + item.getTitle() + "\" #" + idName(item.getItemId()) : "");
        }
        if (items.length() > 5) {
            System.out.println(items);
        }
        Dialog d = dialog();
        if (d != null) {
            System.out.println("dialog " + d.getClass().getName());
            print(d.getWindow().getDecorView());
        }
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("toast \"" + ShadowToast.getTextOfLatestToast() + "\"");
        }
        View root = a.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        if (d != null) {
            View dv = d.getWindow().getDecorView();
            canvas.drawColor(0x99000000);
            canvas.translate((root.getWidth() - dv.getWidth()) / 2f, (root.getHeight() - dv.getHeight()) / 2f);
            dv.draw(canvas);
        }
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
            boolean own = id != null && !"android".equals(app.getResources().getResourcePackageName(v.getId()));
            if (text != null || own && !v.getClass().getSimpleName().equals("Space")
                    && (!(v instanceof ViewGroup) || v.isClickable() || v instanceof AdapterView)) {
                System.out.println("  " + v.getClass().getSimpleName() + (own ? " #" + id : "")
                        + (text != null ? " \"" + text + "\"" : ""));
            }
        }
    }
}
