/*
 * Immutable record of one permission request result: the permission name, whether it was granted,
 * and whether a rationale should be shown. Value equality over all three fields lets instances be
 * compared or used as hash keys.
 */
package cn.teltevex.afframework.permission;

/**
 * Permission
 * 应用权限
 */
public class Permission {
    /** 申请的权限 */
    public final String name;
    /** 是否授权 */
    public final boolean granted;
    /** 应用权限选择状态 */
    public final boolean shouldShowRequestPermissionRationale;

    /**
     * Package-private, so only code in this package creates results; this form sets the rationale
     * flag to false.
     */
    Permission(String name, boolean granted) {
        this(name, granted, false);
    }

    Permission(String name, boolean granted, boolean shouldShowRequestPermissionRationale) {
        this.name = name;
        this.granted = granted;
        this.shouldShowRequestPermissionRationale = shouldShowRequestPermissionRationale;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Requires an exact class match rather than instanceof, so a subclass instance never
        // equals a Permission.
        if (o == null || getClass() != o.getClass()) return false;

        Permission that = (Permission) o;

        if (granted != that.granted) return false;
        if (shouldShowRequestPermissionRationale != that.shouldShowRequestPermissionRationale)
            return false;
        return name.equals(that.name);
    }

    @Override
    public int hashCode() {
        int result = name.hashCode();
        result = 31 * result + (granted ? 1 : 0);
        result = 31 * result + (shouldShowRequestPermissionRationale ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        return "Permission{" +
                "name='" + name + '\'' +
                ", granted=" + granted +
                ", shouldShowRequestPermissionRationale=" + shouldShowRequestPermissionRationale +
                '}';
    }
}
