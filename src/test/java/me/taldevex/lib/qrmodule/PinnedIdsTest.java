package me.taldevex.lib.qrmodule;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;

import org.junit.Test;

/** The committed R of the QR module names the app's resources by the numbers public.xml pins. */
public class PinnedIdsTest {

    @Test
    public void everyIdOfTheModuleIsTheAppsOwn() throws Exception {
        for (Class<?> type : R.class.getDeclaredClasses()) {
            Class<?> app = Class.forName("torrotro.combustible.R$" + type.getSimpleName());
            for (Field field : type.getFields())
                assertEquals(type.getSimpleName() + "." + field.getName(), field.getInt(null), app.getField(field.getName()).getInt(null));
        }
    }
}
