/*
 * Wraps the default EventBus as a process-wide singleton and adds a tag-keyed handler table.
 * Registering an object subscribes it to EventBus and records each of its instance methods marked
 * @Response in TBuildConfig.mMethods, keyed by class name plus tag. Unregistering reverses both
 * steps. registerInstance must run first, so that T.Ext holds the instance other code reaches.
 * post sends a plain event, or wraps a String tag and a payload in one EventBusModel.
 */
package com.lanreto.frame.base;

import com.lanreto.frame.T;
import com.lanreto.frame.common.TBuildConfig;
import com.lanreto.frame.entytis.EventBusModel;
import com.lanreto.frame.entytis.TRegisEntity;
import com.lanreto.frame.evenbus.annotation.Request;
import com.lanreto.frame.evenbus.annotation.Response;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Iterator;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class TBase {

    /**
     * volatile so that the double-checked creation in registerInstance publishes a fully built
     * object to other threads.
     */
    private static volatile TBase instance;
    private static final Object lock = new Object();

    private TBase() {
    }

    public static void registerInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new TBase();
                }
            }
        }
        // This runs on every call, outside the lock, so repeated calls just hand the same instance
        // to T.Ext again.
        T.Ext.setTbase(instance);
    }


    /**
     * 注册
     *
     * @param who 注册者
     */
    public void register(Object who) {

        // The EventBus subscription happens before the reflective scan, so an object whose scan
        // fails still stays subscribed. Errors from the scan are only printed.
        EventBus.getDefault().register(who);

        registerAnnotatedMethods(who, who.getClass());
    }

    /**
     * 注销
     *
     * @param who 注销者
     */
    public void unRegisterTagForObj(Object who) {

        EventBus.getDefault().unregister(who);

        unregisterAnnotatedMethods(who, who.getClass());
    }


    /**
     * 发送
     *
     * @param event 事件
     */
    public void post(Object event) {
        EventBus.getDefault().post(event);
    }

    /**
     * 发送
     *
     * @param tag   标志
     * @param event 事件
     */
    public void post(Object tag, Object event) {
        // The tag must be a String or the cast throws ClassCastException. Subscribers receive one
        // EventBusModel that carries both the tag and the event.
        EventBusModel<Object> object = new EventBusModel<>();
        object.tag = (String) tag;
        object.event = event;
        EventBus.getDefault().post(object);
    }


    /**
     * 注册 Annotated 方法
     *
     * @param sub 注册者
     * @param sup 注册者的类
     */
    private void registerAnnotatedMethods(Object sub, Class<?> sup) {
        try {
            // Only methods declared on the runtime class itself are scanned, so inherited
            // annotated methods are not registered. The first failed check ends the whole loop,
            // leaving the later methods unregistered.
            for (Method method : sup.getDeclaredMethods()) {
                if (method != null && (method.isAnnotationPresent(Response.class) || method.isAnnotationPresent(Request.class))
                        && !(Modifier.isStatic(method.getModifiers()))) {

                    //校验请求方法和接收方法的参数
                    Request resquest = method.getAnnotation(Request.class);
                    // A @Request method passes if any declared method in the same class has
                    // @Response. The loop does not compare tags.
                    if (resquest != null) {
                        Response response = null;
                        for (Method m : sup.getDeclaredMethods()) {
                            if (m.isAnnotationPresent(Response.class)) {
                                response = m.getAnnotation(Response.class);
                            }
                        }
                        if (response == null)
                            throw new Exception("the method[" + method.getName() + "] There must have a matching receive method");
                    }

                    Response response = method.getAnnotation(Response.class);
                    if (response != null) {

                        //校验请求方法和接收方法的参数
                        Request request = null;
                        for (Method m : sup.getDeclaredMethods()) {
                            if (m.isAnnotationPresent(Request.class)) {
                                request = m.getAnnotation(Request.class);
                            }
                        }
                        if (request == null)
                            throw new Exception("the method[" + method.getName() + "] There must have a matching Request method");

                        // Example: class com.a.Home with @Response(tag="login") gets the key
                        // com.a.Home.login. An empty tag falls back to the class name plus
                        // REQUEST_DEFULT_TAG.
                        String tag = response.tag();
                        String methodTag = null;

                        if (tag != null && !tag.isEmpty()) {
                            methodTag = sup.getName() + "." + tag;
                        } else {
                            methodTag = sup.getName() + "." + com.lanreto.frame.common.TBuildConfig.Config.REQUEST_DEFULT_TAG;
                        }

                        //判断参数并加入set
                        Class<?>[] genericParameterTypes = method.getParameterTypes();
                        // Exactly one parameter is required. The key holds only the class and the
                        // tag, so a second instance of the same class replaces the first
                        // instance's entry.
                        if (genericParameterTypes != null && 1 == genericParameterTypes.length) {
                            //正常
                            TRegisEntity httpMessageEntity = new TRegisEntity();
                            httpMessageEntity.setmHandler(sub);
                            httpMessageEntity.setMethod(method);

                            TBuildConfig.mMethods.put(methodTag, httpMessageEntity);
                        } else {
                            //异常
                            throw new Exception("the method[" + method.getName() + "] must defined xxx(Object event)");
                        }

                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 注销 Annotated 方法
     *
     * @param sub 注册者
     * @param sup 注册者的类
     */
    private void unregisterAnnotatedMethods(Object sub, Class<?> sup) {
        // Each key is recomputed exactly as registration builds it. Nothing is validated here, so
        // keys are looked up even for methods that registration rejected.
        for (Method method : sup.getDeclaredMethods()) {
            if (method != null && method.isAnnotationPresent(Response.class)
                    && !(Modifier.isStatic(method.getModifiers()))) {
                Response response = method.getAnnotation(Response.class);
                if (response != null) {
                    String tag = response.tag();
                    String methodTag = null;

                    if (tag != null && !tag.isEmpty()) {
                        methodTag = sup.getName() + "." + tag;
                    } else {
                        methodTag = sup.getName() + "." + com.lanreto.frame.common.TBuildConfig.Config.REQUEST_DEFULT_TAG;
                    }


                    // Removal goes through the iterator to avoid ConcurrentModificationException.
                    // Because keys carry no instance, this drops the entry even when another live
                    // instance of the class put it there.
                    Iterator<Map.Entry<String, TRegisEntity>> iterator = TBuildConfig.mMethods.entrySet().iterator();
                    while (iterator.hasNext()) {
                        Map.Entry<String, TRegisEntity> next = iterator.next();
                        if (next.getKey().equals(methodTag)) {
                            iterator.remove();
                        }
                    }
                }
            }
        }
    }

}
