/*
 * Builds in memory the bytes of an empty public class and defines it through this class's own
 * lookup, so the new class joins this class's loader. Probes for that class by name succeed
 * afterwards.
 */
package de.robv.android.xposed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.invoke.MethodHandles;

/**
 * Test only: puts the Xposed framework's helper class (an empty public class of its name) into the class
 * loader that loaded this class, as on a device with Xposed. Called on the system class loader's copy, in
 * the one test JVM that needs it.
 */
public final class PbXposedPresence {

    private PbXposedPresence() {
    }

    public static void install() throws IOException, IllegalAccessException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(0xCAFEBABE);
        out.writeShort(0);
        out.writeShort(52);
        out.writeShort(5);
        out.writeByte(7);
        out.writeShort(2);
        out.writeByte(1);
        out.writeUTF("de/robv/android/xposed/XposedHelpers");
        out.writeByte(7);
        out.writeShort(4);
        out.writeByte(1);
        out.writeUTF("java/lang/Object");
        out.writeShort(0x21);
        out.writeShort(1);
        out.writeShort(3);
        for (int i = 0; i < 4; i++) {
            out.writeShort(0);
        }
        // Lookup.defineClass accepts only a class of the lookup class's own package, which is why
        // this class lives in that package. Defining the same name a second time in one loader
        // throws a LinkageError.
        MethodHandles.lookup().defineClass(bytes.toByteArray());
    }
}
