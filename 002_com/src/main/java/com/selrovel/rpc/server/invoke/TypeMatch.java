/*
 * Checks whether runtime argument values fit a method's declared parameter classes, position by
 * position.
 */
package com.selrovel.rpc.server.invoke;

public class TypeMatch {

    private static final Class<?>[] EMPTY_ARGUMENT_TYPES = new Class<?>[0];

    /**
     * Maps each argument to its runtime class and keeps null for null arguments; null or empty
     * input returns the shared empty array.
     */
    public static Class<?>[] getArgumentTypes(Object... args) {
        if(args == null || args.length == 0){
            return EMPTY_ARGUMENT_TYPES;
        }
        Class<?>[] argTypes = new Class<?>[args.length];
        for (int i = 0; i < args.length; ++i) {
            argTypes[i] = args[i] == null ? null : args[i].getClass();
        }
        return argTypes;
    }

    /**
     * A null paramTypes never matches. For [int, String] and arguments (5, null) the argument
     * types are [Integer, null], which match.
     */
    public static boolean isMatch(Class<?>[] paramTypes, Object... args) {
        if (paramTypes == null) {
            return Boolean.FALSE;
        }
        return isMatch(paramTypes, getArgumentTypes(args));
    }

    public static boolean isMatch(Class<?>[] paramTypes, Class<?>[] argsTypes) {
        // Matching is by exact class, so a Number parameter does not accept an Integer argument. A
        // null argument type matches any parameter. Each primitive or primitive array among int,
        // long, float, double, boolean and byte accepts its wrapper, so short and char match only
        // exactly.
        if (paramTypes.length != argsTypes.length) {
            return Boolean.FALSE;
        }

        for (int i=0; i<argsTypes.length; ++i) {
            if (argsTypes[i]==null) {
                continue;
            }
            if (paramTypes[i] == argsTypes[i]
                    || ((paramTypes[i]==int.class && argsTypes[i]==Integer.class))
                    || ((paramTypes[i]==long.class && argsTypes[i]==Long.class))
                    || ((paramTypes[i]==float.class && argsTypes[i]==Float.class))
                    || ((paramTypes[i]==double.class && argsTypes[i]==Double.class))
                    || ((paramTypes[i]==boolean.class && argsTypes[i]==Boolean.class))
                    || ((paramTypes[i]==byte.class && argsTypes[i]==Byte.class))
                    || ((paramTypes[i]==int[].class && argsTypes[i]==Integer[].class))
                    || ((paramTypes[i]==long[].class && argsTypes[i]==Long[].class))
                    || ((paramTypes[i]==float[].class && argsTypes[i]==Float[].class))
                    || ((paramTypes[i]==double[].class && argsTypes[i]==Double[].class))
                    || ((paramTypes[i]==boolean[].class && argsTypes[i]==Boolean[].class))
                    || ((paramTypes[i]==byte[].class && argsTypes[i]==Byte[].class))) {
                continue;
            } else {
                return Boolean.FALSE;
            }
        }

        return Boolean.TRUE;
    }

}
