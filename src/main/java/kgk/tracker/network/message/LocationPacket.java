/*
 * Serialises one LocationRecord into a 22-byte frame, each byte held in an int from 0 to 255. The
 * frame holds a two-byte header, the date, the coordinates scaled by a million, speed, altitude,
 * azimut, the satellite count and a flag byte. putLittleEndian writes every multi-byte field low
 * byte first, and getId hands back the record's id.
 */
package kgk.tracker.network.message;

import kgk.tracker.persistence.locationstorage.LocationRecord;

/**
 * Пакет с одной записью местоположения; числа записываются младшим байтом вперёд
 */
public class LocationPacket implements Packet {

    private LocationRecord locationRecord;

    public LocationPacket(LocationRecord locationRecord) {
        this.locationRecord = locationRecord;
    }

    public int[] convertToIntegers() {
        int[] array = new int[22];
        array[0] = 42; // '*'
        array[1] = 250;
        putLittleEndian(array, 2, 4, locationRecord.getDate());
        // Example: latitude 55.75 becomes 55750000, written as 112, 173, 82, 3 in slots 6 to 9; a
        // negative latitude goes out in two's complement.
        putLittleEndian(array, 6, 4, Math.round(locationRecord.getLatitude() * 1000000));
        putLittleEndian(array, 10, 4, Math.round(locationRecord.getLongitude() * 1000000));
        putLittleEndian(array, 14, 2, Math.round(locationRecord.getSpeed()));
        putLittleEndian(array, 16, 2, Math.round(locationRecord.getAltitude()));
        putLittleEndian(array, 18, 2, Math.round(locationRecord.getAzimut()));
        array[20] = locationRecord.getSatellites() & 0xFF;
        // Bit 0 is gpsStatus and bit 1 historyStatus, so both true gives 3.
        array[21] = (locationRecord.getGpsStatus() ? 1 : 0) | (locationRecord.getHistoryStatus() ? 2 : 0);
        return array;
    }

    private void putLittleEndian(int[] array, int offset, int length, long value) {
        for (int index = 0; index < length; index++) {
            array[offset + index] = (int)((value >> (8 * index)) & 0xFF);
        }
    }

    @Override
    public int getId() {
        return locationRecord.getId();
    }

    @Override
    public boolean isAnswerRequired() {
        return true;
    }
}
