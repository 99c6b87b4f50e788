/*
 * Walks every static int field of R's nested classes except R.styleable, asks the app's Resources
 * for the name behind each id, and checks that the package, type and entry name match the field.
 * Ids that no resource defines are skipped rather than failed, so the final count guards against a
 * run that checked almost nothing.
 */
package com.melvolix.poppy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** Each resource that res defines sits at the id the given R.java names it by (public.xml). */
@RunWith(AppTestRunner.class)
public class ResourceIdsTest {

    @Test
    public void everyDefinedResourceHasItsRId() throws Exception {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        int checked = 0;
        for (Class<?> type : R.class.getDeclaredClasses()) {
            for (Field f : type.getDeclaredFields()) {
                // Only static int fields are resource ids; R.styleable holds attribute indexes
                // rather than ids, so it is left out entirely.
                if (f.getType() != int.class || !Modifier.isStatic(f.getModifiers()) || type == R.styleable.class) {
                    continue;
                }
                int id = f.getInt(null);
                String name;
                try {
                    name = res.getResourceName(id);
                } catch (Resources.NotFoundException notDefined) {
                    continue;
                }
                String where = "R." + type.getSimpleName() + "." + f.getName();
                // Compares only the "package:type/" prefix of the full name, e.g.
                // "com.melvolix.poppy:drawable/" for an R.drawable field.
                assertEquals(where, "com.melvolix.poppy:" + type.getSimpleName() + "/",
                        name.substring(0, name.indexOf('/') + 1));
                // Entry names may contain '.', ':' or '-', which the field name writes as '_', so
                // an entry "a.b-c" must match field a_b_c.
                assertEquals(where, f.getName(), res.getResourceEntryName(id).replaceAll("[.:-]", "_"));
                checked++;
            }
        }
        assertTrue("resources checked: " + checked, checked > 100);
    }
}
