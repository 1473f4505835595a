// Stand-in for the runtime-permission helper library's dialog callback (not served by any
// registry).
package permission.helper;

public interface PermissionDialogCallback {
    void proceed();

    void cancel();
}
