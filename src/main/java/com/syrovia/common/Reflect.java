/*
 * Reads fields and calls methods by name through reflection, searching the class and then each
 * superclass so private and inherited members are found. Each lookup makes the member accessible
 * before returning it. Every failure is swallowed: a missing member or an access error gives null
 * or false, and invokeMethod logs the failure before returning null.
 */
package com.syrovia.common;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public abstract class Reflect
{
    private static Logger logger = Logger.get("DzClass");

    private static Field findField(Class<?> type, String name)
    {
        Field field;
        // getDeclaredField sees only one class's own fields, so the loop climbs superclasses until
        // the name is found or getSuperclass returns null.
        while (type != null)
        {
            try
            {
                field = type.getDeclaredField(name);
                if (field != null)
                {
                    field.setAccessible(true);
                    return field;
                }
            }
            catch (Exception e)
            {
            }

            type = type.getSuperclass();
        }

        return null;
    }

    public static boolean getBooleanField(Object o, String name)
    {
        return readBooleanField(null, o, name, false);
    }

    private static boolean readBooleanField(Class<?> cls, Object o, String name, boolean b)
    {
        // An instance's runtime class overrides cls; with both o and cls null there is nothing to
        // search, so false is returned.
        if (o != null) cls = o.getClass();
        if (cls == null) return false;

        Field field = findField(cls, name);
        if (field != null)
        {
            try
            {
                // getBoolean throws for a non-boolean field, or for an instance field read with a
                // null receiver. Both cases fall through to false, which callers cannot tell apart
                // from a stored false.
                return field.getBoolean(o);
            }
            catch (Throwable e)
            {
            }
        }

        return false;
    }

    public static Object getField(Object o, String name)
    {
        return readField(null, o, name, null);
    }

    private static Object readField(Class<?> cls, Object o, String name, Object deft)
    {
        if (o != null) cls = o.getClass();
        if (cls == null) return null;

        Field field = findField(cls, name);
        if (field != null)
        {
            try
            {
                // A primitive field comes back boxed; any error yields null.
                return field.get(o);
            }
            catch (Throwable e)
            {
            }
        }

        return null;
    }

    public static Method findMethod(Class<?> type, String name, Class<?>... params)
    {
        Method method;
        while (type != null)
        {
            try
            {
                // Parameter types must match the declaration exactly. A subclass overload with
                // other types does not stop the search of the superclasses.
                method = type.getDeclaredMethod(name, params);
                if (method != null)
                {
                    method.setAccessible(true);
                    return method;
                }
            }
            catch (Exception e)
            {
            }

            type = type.getSuperclass();
        }

        return null;
    }

    public static Object invokeMethod(Method method, Object receiver, Object... args)
    {
        if (method == null) return null;
        try
        {
            // A null return can mean failure, or a method that returned null or void. Exceptions
            // thrown by the target arrive wrapped in InvocationTargetException and are logged, not
            // rethrown.
            return method.invoke(receiver, args);
        }
        catch (IllegalArgumentException e)
        {
            logger.info("DzClass.invokeMethod(%s, %s, ..) failed for IllegalArgumentException %s", method.getName(), receiver, e.toString());
        }
        catch (IllegalAccessException e)
        {
            logger.info("DzClass.invokeMethod(%s, %s, ..) failed for IllegalAccessException %s", method.getName(), receiver, e.toString());
        }
        catch (InvocationTargetException e)
        {
            logger.info("DzClass.invokeMethod(%s, %s, ..) failed for InvocationTargetException %s", method.getName(), receiver, e.toString());
        }

        return null;
    }
}
