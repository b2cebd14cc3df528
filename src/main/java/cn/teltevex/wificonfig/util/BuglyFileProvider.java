/*
 * Subclasses FileProvider without changing its behaviour, giving a separate provider class to
 * register.
 */
package cn.teltevex.wificonfig.util;

import android.support.v4.content.FileProvider;

public class BuglyFileProvider extends FileProvider {
    public BuglyFileProvider() {
        super();
    }
}
