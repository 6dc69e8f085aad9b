/*
 * Builds a fixed 32-slot authorisation packet from a SIM serial, or from whatever identifier the
 * package-private constructor receives, plus the creation time in whole seconds. Each slot holds
 * one byte value for the socket writer.
 */
package kgk.tracker.network.message;

import java.util.Calendar;

import kgk.tracker.os.Utils;

/**
 * Регистрационный пакет на основе серийного номера симкарты
 */
public class AuthPacketSim implements Packet{

    private String sim;
    private long time;

    public AuthPacketSim() {
        this(new Utils().getSimNumber());
    }

    /**
     * The same layout carries another identifier where the SIM serial stands
     */
    AuthPacketSim(String sim) {
        this.sim = sim;
        // Taken once here, so every convertToIntegers call reports the creation second, not the
        // send time.
        time = Calendar.getInstance().getTimeInMillis()/1000;
    }

    public int[] convertToIntegers() {
        int[] array = new int[32];
        array[0] = 42; // '*'
        array[1] = 249;
        // Seconds go little-endian into slots 2–5 and only the low 32 bits survive, e.g.
        // 0x65A1B2C3 gives C3, B2, A1, 65.
        array[2] = (int)(time & 0xFF);
        array[3] = (int)((time >> 8) & 0xFF);
        array[4] = (int)((time >> 16) & 0xFF);
        array[5] = (int)((time >> 24) & 0xFF);
        array[6] = 23;
        array[7] = 0;
        array[8] = 0;

        // Slots 9–28 hold up to 20 characters. A shorter id leaves the remaining slots 0, and a
        // longer one is cut at 20.
        for (int index = 0; index < sim.length() && index < 20; index++) {
            array[9 + index] = sim.charAt(index);
        }
        array[29] = 48; // '0'
        array[30] = 49;
        array[31] = 48;

        return array;
    }

    @Override
    public int getId() {
        // Id 0 is not positive, so the writer posts no ConfirmationEvent for this packet, and no
        // answer is awaited.
        return 0;
    }

    @Override
    public boolean isAnswerRequired() {
        return false;
    }
}
