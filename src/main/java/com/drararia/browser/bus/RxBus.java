/*
 * Reflection-based event bus singleton. Objects register under their class's simple name. post
 * scans each registered object's declared methods for a BusMethad id matching the event name,
 * ignoring case. Each match then runs either through the main-thread Handler or on a single
 * background worker thread, and posting an id that no handler declares does nothing.
 */
package com.drararia.browser.bus;

import android.os.Handler;
import android.support.annotation.NonNull;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;

public class RxBus {
    private static final String TAG = RxBus.class.getSimpleName();
    public static boolean DEBUG = false;
    private static RxBus instance;

    private ConcurrentHashMap<String, Object> objectMap = new ConcurrentHashMap<String, Object>();
    private Handler handler;

    public ThreadPoolExecutor threadPoolExecutor;

    /**
     * Lazy singleton; synchronized so that concurrent first calls still create only one instance.
     */
    synchronized public static RxBus get() {
        if (instance == null) {
            instance = new RxBus();
        }

        return instance;
    }

    private RxBus() {
        // Handler() binds to the looper of whichever thread first calls get(), so that thread
        // decides where isUi tasks run; a thread without a looper throws here.
        handler = new Handler();
        // There is one worker thread, so background deliveries run one at a time in posting order.
        threadPoolExecutor = new ScheduledThreadPoolExecutor(1);
    }

    /**
     * 注册观察者
     *
     * @param subject
     */
    public void register(@NonNull Object subject) {
        // Registration is keyed by simple class name. A second object of the same class replaces
        // the first, and unregistering any instance of that class removes whichever one is stored.
        String key = subject.getClass().getSimpleName();

        objectMap.put(key, subject);
    }

    /**
     * 解除注册
     *
     * @param subject
     */
    public void unregister(Object subject) {
        String key = subject.getClass().getSimpleName();
        objectMap.remove(key);
    }

    /**
     * 发布消息
     *
     * @param methodId
     * @param isUi
     * @param o
     *            消息内容
     */
    public void post(final String methodId, final Boolean isUi, @NonNull final Object... o) {
        for (Map.Entry<String, Object> e : objectMap
                .entrySet()) {
            Object subject = e.getValue();
            Class classType = subject.getClass();
            // getDeclaredMethods includes the class's own private methods but not inherited ones,
            // so handlers must be declared directly on the registered class.
            Method[] methods = classType.getDeclaredMethods();
            for (Method m : methods) {
                BusMethad annotation = m.getAnnotation(BusMethad.class);
                if (annotation != null) {
                    String id = annotation.id();
                    if (id.equalsIgnoreCase(methodId)) {
                        // Needed because handlers such as those in SplashAd are private.
                        m.setAccessible(true);
                        Runnable runnable = new TastRunnable(subject, m, o);
                        if (isUi) {
                            handler.post(runnable);
                        } else {
                            threadPoolExecutor.execute(runnable);
                        }
                    }
                }
            }
        }
    }

    class TastRunnable implements Runnable {
        Method method;
        Object object;
        Object[] params;

        public TastRunnable(Object subject, Method method, Object[] params) {
            object = subject;
            this.method = method;
            this.params = params;
        }

        @Override
        public void run() {
            try {

                // Wrapping params in a new array passes it as the handler's single Object...
                // argument; passing params directly would spread it into separate arguments.
                // Handler exceptions are caught and printed, so they never reach the poster.
                method.invoke(object, new Object[] { params });

            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
    }
}
