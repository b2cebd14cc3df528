/*
 * Checks that a loaded skin recolours only views inflated while skins were available. One Screen
 * is built with skins off and another with them on, then a saved skin name is loaded and each
 * splash background colour is compared. tearDown clears the saved name, reloads and switches skins
 * off again, because SkinManager is a singleton whose state outlives each test.
 */
package cn.teltevex.aflibraries.skinloader;

import static org.junit.Assert.assertEquals;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.teltevex.abi.R;
import cn.teltevex.aflibraries.components.AFActivity;
import cn.teltevex.aflibraries.utils.storage.SPStoreUtil;

@RunWith(RobolectricTestRunner.class)
public class SkinManagerTest {

    /** An app screen on the framework's base activity. */
    public static class Screen extends AFActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_home);
        }
    }

    private int splashColor(Screen screen) {
        // The cast assumes fmlStart's background is a plain ColorDrawable; any other drawable type
        // would throw ClassCastException here.
        return ((ColorDrawable) screen.findViewById(R.id.fmlStart).getBackground()).getColor();
    }

    @After
    public void tearDown() {
        SPStoreUtil.putString(SkinManager.KEY_SKIN_NAME, "");
        SkinManager.getInstance().load();
        SkinManager.getInstance().setAvailable(false);
    }

    @Test
    public void aLoadedSkinReachesTheViewsTheFactoryTrackedOnlyWhenSkinsAreOn() {
        SkinManager.getInstance().setAvailable(false);
        Screen plain = Robolectric.buildActivity(Screen.class).setup().get();
        // The test relies on availability being read when a screen is inflated, so plain is built
        // before the flag goes on and skinned after.
        SkinManager.getInstance().setAvailable(true);
        Screen skinned = Robolectric.buildActivity(Screen.class).setup().get();

        SPStoreUtil.putString(SkinManager.KEY_SKIN_NAME, "tob");
        SkinManager.getInstance().load();

        assertEquals(ContextCompat.getColor(skinned, R.color.splash_tob), splashColor(skinned));
        assertEquals(ContextCompat.getColor(plain, R.color.splash), splashColor(plain));
    }
}
