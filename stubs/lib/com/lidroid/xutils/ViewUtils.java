// Stand-in for xUtils 2's ViewUtils.
package com.lidroid.xutils;

import android.app.Activity;
import android.view.View;
import android.widget.CompoundButton;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnCompoundButtonCheckedChange;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/** Fills @ViewInject fields and binds @OnClick / @OnCompoundButtonCheckedChange methods. */
public class ViewUtils {

    public static void inject(Activity activity) {
        inject(activity, activity.getWindow().getDecorView());
    }

    public static void inject(final Object handler, View root) {
        // The handler's own class and its app superclasses, not the framework ones
        for (Class<?> c = handler.getClass(); c != null && !c.getName().startsWith("android.")
                && !c.getName().startsWith("java."); c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                ViewInject vi = f.getAnnotation(ViewInject.class);
                if (vi == null) continue;
                View v = root.findViewById(vi.value());
                // A missing view or one of another type leaves the field as it is
                if (!f.getType().isInstance(v)) continue;
                try {
                    f.setAccessible(true);
                    f.set(handler, v);
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                }
            }
            for (final Method m : c.getDeclaredMethods()) {
                OnClick click = m.getAnnotation(OnClick.class);
                if (click != null) {
                    m.setAccessible(true);
                    for (int id : click.value()) {
                        View v = root.findViewById(id);
                        if (v == null) continue;
                        v.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                call(m, handler, view);
                            }
                        });
                    }
                }
                OnCompoundButtonCheckedChange checked = m.getAnnotation(OnCompoundButtonCheckedChange.class);
                if (checked != null) {
                    m.setAccessible(true);
                    for (int id : checked.value()) {
                        View v = root.findViewById(id);
                        if (!(v instanceof CompoundButton)) continue;
                        ((CompoundButton) v).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                                call(m, handler, button, isChecked);
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * A handler method's exceptions reach whoever fired the listener, whereas xUtils 2 catches and
     * logs them.
     */
    private static void call(Method m, Object handler, Object... args) {
        try {
            m.invoke(handler, args);
        } catch (InvocationTargetException e) {
            // Rethrow what the handler threw
            Throwable t = e.getCause();
            if (t instanceof RuntimeException) throw (RuntimeException) t;
            if (t instanceof Error) throw (Error) t;
            throw new RuntimeException(t);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}
