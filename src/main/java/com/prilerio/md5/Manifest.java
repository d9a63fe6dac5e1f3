package com.prilerio.md5;

/**
* Use the constants in this class to get your package's permissions and features.
*/
public final class Manifest {
    public static final class permission {
        /**
         * Package-scoped permission name; its prefix matches this class's package.
         */
        public static final String C2D_MESSAGE = "com.prilerio.md5.permission.C2D_MESSAGE";
    }
}
