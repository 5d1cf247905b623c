/*
 * Maps a fixed set of value kinds to int codes 0 to 30 and back. The kinds are void, boxed
 * scalars, primitive arrays, String, String[] and Android Context, plus null-marked variants of
 * the array, String and Context kinds. Each constant keeps two classes: cls classifies an actual
 * object in getObject, and getPrimitiveType() is the declared type that valueOf and valueOfNull
 * match against a Class. Every lookup scans values() in declaration order, so when two constants
 * share a class the earlier one wins. A miss throws RuntimeException rather than returning null.
 */
package jp.co.evvorix.toto.tvf.aroi;

import android.content.Context;

/**
 * プリミティブ型
 *
 */
public enum Processor {

    /**
     * getObject returns VOID for a null object. Its cls, void.class, is assignable from no object
     * class, so the scan never picks it for a non-null value.
     */
    VOID(void.class){
        @Override
        public int getType() {
            return 0;
        }

        @Override
        public Class<?> getPrimitiveType() {
            return void.class;
        }
    },
    /**
     * For scalar kinds cls is the wrapper, because getObject sees boxed values, while
     * getPrimitiveType() is the primitive class. So valueOf(byte.class) resolves to BYTE, but
     * valueOf(Byte.class) matches nothing and throws.
     */
    BYTE(Byte.class) {
        @Override
        public int getType() {
            return 1;
        }

        @Override
        public Class<?> getPrimitiveType() {
            return byte.class;
        }
    },
    /**
     * Array kinds use one class for both cls and getPrimitiveType(). A byte[] object, or
     * byte[].class in valueOf, resolves here (code 2) and not to BYTE_ARRAY_NULL, because this
     * constant comes first.
     */
    BYTE_ARRAY(byte[].class) {
        @Override
        public int getType() {
            return 2;
        }

        @Override
        public Class<?> getPrimitiveType() {
            return byte[].class;
        }
    },
    SHORT(Short.class) {

        @Override
        public int getType() {
            return 3;
        }

        @Override
        public Class<?> getPrimitiveType() {
            return short.class;
        }
    },
    SHORT_ARRAY(short[].class) {
        @Override
        public int getType() {
            return 4;
        }

        @Override
        public Class<?> getPrimitiveType() {
            return short[].class;
        }
    },
    INT(Integer.class) {
        @Override
        public int getType() {
            return 5;
        }

        @Override
        public Class<?> getPrimitiveType() {
            return int.class;
        }
    },
    INT_ARRAY(int[].class) {
        @Override
        public int getType() {
            return 6;
        }

        @Override
        public Class<?> getPrimitiveType() {
            return int[].class;
        }
    },
    LONG(Long.class) {
        @Override
        public int getType() {
            return 7;
        }

        @Override
        public Class<?> getPrimitiveType() {
            return long.class;
        }
    },
    LONG_ARRAY(long[].class) {
        @Override
        public int getType() {
            return 8;
        }

        @Override
        public Class<?> getPrimitiveType() {
            return long[].class;
        }
    },
    FLOAT(Float.class) {
        @Override
        public int getType() {
            return 9;
        }
        @Override
        public Class<?> getPrimitiveType() {
            return float.class;
        }
    },
    FLOAT_ARRAY(float[].class) {
        @Override
        public int getType() {
            return 10;
        }

        @Override
        public Class<?> getPrimitiveType() {
            return float[].class;
        }
    },
    DOUBLE(Double.class) {
        @Override
        public int getType() {
            return 11;
        }

        @Override
        public Class<?> getPrimitiveType() {
            return double.class;
        }
    },
    DOUBLE_ARRAY(double[].class) {
        @Override
        public int getType() {
            return 12;
        }

        @Override
        public Class<?> getPrimitiveType() {
            return double[].class;
        }
    },
    CHAR(Character.class) {
        @Override
        public int getType() {
            return 13;
        }

        @Override
        public Class<?> getPrimitiveType() {
            return char.class;
        }
    },
    CHAR_ARRAY(char[].class) {
        @Override
        public int getType() {
            return 14;
        }

        @Override
        public Class<?> getPrimitiveType() {
            return char[].class;
        }
    },
    BOOLEAN(Boolean.class) {
        @Override
        public int getType() {
            return 15;
        }

        @Override
        public Class<?> getPrimitiveType() {
            return boolean.class;
        }
    },
    BOOLEAN_ARRAY(boolean[].class) {
        @Override
        public int getType() {
            return 16;
        }

        @Override
        public Class<?> getPrimitiveType() {
            return boolean[].class;
        }
    },
    STRING(String.class) {
        @Override
        public int getType() {
            return 17;
        }

        @Override
        public Class<?> getPrimitiveType() {
            return String.class;
        }
    },
    STRING_ARRAY(String[].class) {
        @Override
        public int getType() {
            return 18;
        }

        @Override
        public Class<?> getPrimitiveType() {
            return String[].class;
        }
    },
    /**
     * Through isAssignableFrom, getObject also maps an instance of any Context subclass here.
     * valueOf compares with == and so needs exactly Context.class.
     */
    CONTEXT(Context.class) {
        @Override
        public int getType() {
            return 19;
        }

        @Override
        public Class<?> getPrimitiveType() {
            return Context.class;
        }
    },
    /**
     * Codes 20 to 30 are the null-marked variants, and each repeats the class of its plain
     * counterpart. So getObject and valueOf never reach them; only getType(int) and valueOfNull
     * return them.
     */
    BYTE_ARRAY_NULL(byte[].class){
            @Override
            public int getType() {
                return 20;
            }

            @Override
            public Class<?> getPrimitiveType() {
                return byte[].class;
            }
    },
    SHORT_ARRAY_NULL(short[].class) {
        @Override
        public int getType() {
            return 21;
        }

        @Override
        public Class<?> getPrimitiveType() {
            return short[].class;
        }
    },
    INT_ARRAY_NULL(int[].class) {
        @Override
        public int getType() {
            return 22;
        }

        @Override
        public Class<?> getPrimitiveType() {
            return int[].class;
        }
    },
    LONG_ARRAY_NULL(long[].class) {
        @Override
        public int getType() {
            return 23;
        }

        @Override
        public Class<?> getPrimitiveType() {
            return long[].class;
        }
    },
    FLOAT_ARRAY_NULL(float[].class) {
        @Override
        public int getType() {
            return 24;
        }

        @Override
        public Class<?> getPrimitiveType() {
            return float[].class;
        }
    },
    DOUBLE_ARRAY_NULL(double[].class) {
        @Override
        public int getType() {
            return 25;
        }

        @Override
        public Class<?> getPrimitiveType() {
            return double[].class;
        }
    },
    CHAR_ARRAY_NULL(char[].class) {
        @Override
        public int getType() {
            return 26;
        }

        @Override
        public Class<?> getPrimitiveType() {
            return char[].class;
        }
    },
    BOOLEAN_ARRAY_NULL(boolean[].class) {
        @Override
        public int getType() {
            return 27;
        }

        @Override
        public Class<?> getPrimitiveType() {
            return boolean[].class;
        }
    },
    STRING_NULL(String.class) {
        @Override
        public int getType() {
            return 28;
        }

        @Override
        public Class<?> getPrimitiveType() {
            return String.class;
        }
    },
    STRING_ARRAY_NULL(String[].class) {
        @Override
        public int getType() {
            return 29;
        }

        @Override
        public Class<?> getPrimitiveType() {
            return String[].class;
        }
    },
    CONTEXT_NULL(Context.class) {
        @Override
        public int getType() {
            return 30;
        }

        @Override
        public Class<?> getPrimitiveType() {
            return Context.class;
        }
    };

    private final Class<?> cls;
    private Processor(Class<?> clazz) {
        this.cls = clazz;
    }

    /**
     * Every constant returns its own ordinal, so the codes run 0 to 30 with no gaps.
     */
    public abstract int getType();
    /**
     * Declared type used by valueOf and valueOfNull: the primitive class for scalars, the same
     * class as cls for every other kind.
     */
    public abstract Class<?> getPrimitiveType();

    /**
     * Classifies a value by its runtime class. An Integer yields INT (5) and an int[] yields
     * INT_ARRAY (6); an Integer[] or a Map matches no cls and throws.
     */
    public static Processor getObject(Object obj) {

        // A null has no class to test, so it is reported as VOID before the scan.
        if (obj == null){
            return VOID;
        }

        for (Processor proc : values()){
            if (proc.cls.isAssignableFrom(obj.getClass())) {
                return proc;
            }
        }

        throw new RuntimeException("Not PrimitiveType");
    }


    /**
     * Inverse of getType(). A code from 0 to 30 returns its constant, so 22 gives INT_ARRAY_NULL;
     * -1 or 31 throws.
     */
    public static Processor getType(int type) {

        for (Processor proc : values()) {
            if (proc.getType() == type){
                return proc;
            }
        }

        throw new RuntimeException("Not PrimitiveType");
    }

    /**
     * Returns the first constant whose getPrimitiveType() is the same Class object. int.class
     * gives INT (5), and String.class gives STRING (17) rather than STRING_NULL. This overloads
     * the enum's built-in valueOf(String).
     */
    public static Processor valueOf(Class<?> cls) {
        for (Processor proc : values()){
            if (proc.getPrimitiveType() == cls){
                return proc;
            }
        }

        throw new RuntimeException("Not PrimitiveType");
    }
    /**
     * Like valueOf, but restricted to VOID and codes 20 and up, so it returns the null-marked
     * variant. byte[].class gives BYTE_ARRAY_NULL (20), String.class gives STRING_NULL (28) and
     * void.class gives VOID (0).
     */
    public static Processor valueOfNull(Class<?> cls) {
        for (Processor proc : values()){
            if (proc.getPrimitiveType() == cls){
                // Scalar and plain array kinds fail this test. A type with no null-marked variant,
                // such as int.class, therefore falls through to the exception below.
                if(proc.getType() == 0 ||proc.getType() >= 20){
                    return proc;
                }
            }
        }

        throw new RuntimeException("Not PrimitiveType");
    }

}
