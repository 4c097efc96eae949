/*
 * Keeps byte blobs in two RMS record stores. The catalog store holds headers (type byte, name, id
 * int, access time, data length, first resource record, record count), and the resource store
 * holds each blob as a run of consecutive records of at most height bytes. Entries are keyed by an
 * ItemStack's type, name and count. hasBlob loads a matching header into the entry fields, and
 * readBlob and writeBlob then act on those fields, so the lookup must come first. open must
 * succeed before any other call, and isReady closes both stores.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public final class RecordStoreCache extends Storage {
    private RecordStore catalogStore;
    private RecordStore resourceStore;
    private String storeName;
    private boolean createResource;
    /**
     * Catalog record ID of the entry that hasBlob last matched; readBlob and the update branch of
     * writeBlob write the header back there.
     */
    private short recordIndex;
    /**
     * The fields from here down hold the last header that readHeader decoded. Every header read
     * overwrites them, including the scans in hasSpaceFor and chooseEvictable.
     */
    private byte entryType;
    private String entryName;
    private int entryId;
    private long lastAccess;
    private int dataLength;
    private short firstRecord;
    private byte recordCount;

    public final boolean open(String name, boolean purgeFirst, boolean verbose) {
        this.storeName = name;
        this.createResource = true;

        try {
            StringBuffer buf = new StringBuffer(this.storeName);
            buf.append("_catalog");
            // The catalog is opened without create first and created if that fails. A failed
            // create is logged and rethrown as a plain Exception so that the outer handler runs.
            try {
                this.catalogStore = RecordStore.openRecordStore(buf.toString(), false);
            } catch (Exception ex) {
                try {
                    this.catalogStore = RecordStore.openRecordStore(buf.toString(), true);
                } catch (Exception createEx) {
                    GameUtils.logException(createEx);
                    throw new Exception();
                }
            }

            buf = new StringBuffer(this.storeName);
            buf.append("_resource");
            this.resourceStore = RecordStore.openRecordStore(buf.toString(), this.createResource);
            return true;
        } catch (Exception ex) {
            GameUtils.logException(ex);
            // On any failure, two stores with fixed names are deleted and false is returned. Each
            // delete has its own try, so one failed delete does not skip the other.
            try {
                RecordStore.deleteRecordStore("Game1_v1.0_resource");
            } catch (Exception deleteEx) {
                GameUtils.logException(deleteEx);
            }
            try {
                RecordStore.deleteRecordStore("Game1_v1.0_catalog");
            } catch (Exception deleteEx) {
                GameUtils.logException(deleteEx);
            }

            return false;
        }
    }

    public final boolean isReady() {
        // Closes both stores and nulls the fields, so a second call does nothing; returns false if
        // a close throws.
        try {
            if (this.catalogStore != null) {
                this.catalogStore.closeRecordStore();
                this.catalogStore = null;
            }

            if (this.resourceStore != null) {
                this.resourceStore.closeRecordStore();
                this.resourceStore = null;
            }

            return true;
        } catch (Exception ex) {
            GameUtils.logException(ex);
            return false;
        }
    }

    public final byte[] readBlob(ItemStack entry) {
        byte[] data = null;
        // Returns null when hasBlob finds no match; otherwise the array is sized from the matched
        // header's dataLength.
        if (this.hasBlob(entry)) {
            data = new byte[this.dataLength];
            this.readResource(data, this.firstRecord, this.recordCount);

            try {
                // The header is rewritten unchanged except for a new access time, so
                // chooseEvictable sees this entry as recently used.
                this.readHeader(this.readRecord(this.recordIndex));
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                DataOutputStream dos = new DataOutputStream(baos);
                dos.writeByte(this.entryType);
                dos.writeUTF(this.entryName);
                dos.writeInt(this.entryId);
                dos.writeLong(System.currentTimeMillis());
                dos.writeInt(this.dataLength);
                dos.writeShort(this.firstRecord);
                dos.writeByte(this.recordCount);
                byte[] buf = baos.toByteArray();
                this.catalogStore.setRecord(this.recordIndex, buf, 0, buf.length);
            } catch (Exception ex) {
                GameUtils.logException(ex);
            }
        }

        return data;
    }

    public final void writeBlob(ItemStack key, byte[] data) {
        if (this.hasBlob(key)) {
            // For an existing entry, its own records are overwritten in place when recordCount
            // covers the new chunk count; otherwise a fresh run is appended. With height 100, 250
            // bytes need (250 + 99) / 100 = 3 chunks, so an entry holding 2 records gets new ones
            // and its header is pointed at them.
            int[] result = this.writeResource(this.recordCount < (data.length + this.height - 1) / this.height ? -1 : this.firstRecord, data);
            // A null result means the resource write failed, and the header is left as it was.
            if (result != null) {
                this.writeHeader(this.recordIndex, key, data.length, result[0], result[1]);
            }
        } else {
            // A new entry gets fresh records and a new catalog record while the stored total stays
            // below width; otherwise it reuses an older entry's records and catalog record.
            boolean hasSpace = this.hasSpaceFor(data.length);
            int idx;
            if (hasSpace) {
                idx = -1;
                int[] result = this.writeResource(idx, data);
                if (result != null) {
                    this.writeHeader(-1, key, data.length, result[0], result[1]);
                }
            } else {
                idx = this.chooseEvictable(data.length);
                // The chosen header is loaded so that firstRecord names the victim's run, which
                // the new data then overwrites.
                byte[] header = this.readRecord(idx);
                this.readHeader(header);
                int[] fill = this.writeResource(this.firstRecord, data);
                if (fill != null) {
                    this.writeHeader(idx, key, data.length, fill[0], fill[1]);
                }
            }

        }
    }

    /**
     * Loads the first header matching type, name and id. recordIndex becomes its catalog record
     * ID. Returns false on no match or on error.
     */
    public final boolean hasBlob(ItemStack entry) {
        try {
            // There is no filter or comparator, so records come in an order the platform chooses,
            // and the first match in that order wins.
            RecordEnumeration enumeration = this.catalogStore.enumerateRecords(null, null, false);
            short index = 0;

            do {
                if (!enumeration.hasNextElement()) {
                    enumeration.destroy();
                    return false;
                }
                index = (short)enumeration.nextRecordId();
                // Names match by compareTo equality, and the ItemStack count is compared against
                // the stored id int.
                this.readHeader(this.catalogStore.getRecord(index));
            } while (this.entryType != entry.type || this.entryName.compareTo(entry.name) != 0 || this.entryId != entry.count);

            enumeration.destroy();
            this.recordIndex = index;
            return true;
        } catch (Exception ex) {
            GameUtils.logException(ex);
        }

        return false;
    }

    private void readHeader(byte[] data) {
        // Field order must match what writeHeader and readBlob write. If decoding fails partway,
        // the fields read so far change and the rest keep their previous values.
        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        DataInputStream dis = new DataInputStream(bais);

        try {
            this.entryType = dis.readByte();
            this.entryName = dis.readUTF();
            this.entryId = dis.readInt();
            this.lastAccess = dis.readLong();
            this.dataLength = dis.readInt();
            this.firstRecord = dis.readShort();
            this.recordCount = dis.readByte();
        } catch (Exception ex) {
            GameUtils.logException(ex);
        }

    }

    private byte[] readRecord(int id) {
        byte[] data = null;

        try {
            data = this.catalogStore.getRecord(id);
        } catch (Exception ex) {
            GameUtils.logException(ex);
        }

        return data;
    }

    private int readResource(byte[] buffer, int recordId, int blocks) {
        int bytesRead = 0;

        try {
            for(int b = 0; b < blocks; ++b) {
                // Each getRecord copies one record at the running offset and returns its length.
                // Chunks of 100, 100 and 50 bytes land at 0, 100 and 200, and 250 is returned. On
                // an error, the count read so far is returned.
                bytesRead += this.resourceStore.getRecord(recordId + b, buffer, bytesRead);
            }
        } catch (Exception ex) {
            GameUtils.logException(ex);
        }

        return bytesRead;
    }

    private void writeHeader(int recordId, ItemStack entry, int dataLen, int startRec, int numRecs) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);

        try {
            dos.writeByte(entry.type);
            dos.writeUTF(entry.name);
            dos.writeInt(entry.count);
            dos.writeLong(System.currentTimeMillis());
            dos.writeInt(dataLen);
            dos.writeShort(startRec);
            dos.writeByte(numRecs);
            byte[] buf = baos.toByteArray();
            // A negative id adds a new catalog record; otherwise the given record is replaced.
            if (recordId < 0) {
                this.catalogStore.addRecord(buf, 0, buf.length);
            } else {
                this.catalogStore.setRecord(recordId, buf, 0, buf.length);
            }
        } catch (Exception ex) {
            GameUtils.logException(ex);
        }

    }

    // Splits the data into records of at most maxBlockSize bytes; a negative start appends new records.
    private int[] writeResource(int startRecord, byte[] data) {
        // Ceiling division: 250 bytes with height 100 give 3 chunks of 100, 100 and 50 bytes.
        int totalBlocks = (data.length + this.height - 1) / this.height;
        int blockSize = data.length > this.height ? this.height : data.length;
        int offset = 0;
        int recordsUsed = 0;

        try {
            int id;
            if (startRecord < 0) {
                for(int b = 0; b < totalBlocks; ++b) {
                    id = this.resourceStore.addRecord(data, offset, blockSize);
                    // Only the first new record ID is kept. RMS gives each added record the next
                    // ID, so the run is consecutive, as readResource expects.
                    if (startRecord < 0) {
                        startRecord = id;
                    }

                    offset += blockSize;
                    if (data.length - offset < blockSize) {
                        blockSize = data.length - offset;
                    }
                }
            } else {
                for(int b = 0; b < totalBlocks; ++b) {
                    // Overwrites the records from startRecord onward; a missing ID throws, and the
                    // catch returns null.
                    id = startRecord + b;
                    this.resourceStore.setRecord(id, data, offset, blockSize);
                    offset += blockSize;
                    if (data.length - offset < blockSize) {
                        blockSize = data.length - offset;
                    }
                }
            }
        } catch (Exception ex) {
            GameUtils.logException(ex);
            return null;
        }

        // The pair is the first record ID and the chunk count, which writeBlob stores in the
        // header.
        int[] result = new int[]{startRecord, totalBlocks};
        return result;
    }

    private boolean hasSpaceFor(int requiredBytes) {
        try {
            RecordEnumeration enumeration = this.catalogStore.enumerateRecords(null, null, false);
            int usedBytes = 0;

            while(enumeration.hasNextElement()) {
                // Sums dataLength over every header and leaves the last one's fields loaded.
                this.readHeader((byte[])enumeration.nextRecord());
                usedBytes += this.dataLength;
            }

            // The total must stay strictly below width: with width 1000 and 700 bytes stored,
            // adding 300 more is refused.
            if (usedBytes + requiredBytes < this.width) {
                enumeration.destroy();
                return true;
            }

            enumeration.destroy();
        } catch (Exception ex) {
            GameUtils.logException(ex);
        }

        return false;
    }

    private int chooseEvictable(int requiredBytes) {
        // Returns 1 when no candidate qualifies or the scan fails.
        int recordId = 1;

        try {
            RecordEnumeration enumeration = this.catalogStore.enumerateRecords(null, null, false);
            int[][] candidates = new int[enumeration.numRecords()][];
            long oldestTime = System.currentTimeMillis();
            int count = 0;

            int idx;
            for(idx = 1; enumeration.hasNextElement(); ++idx) {
                int id = enumeration.nextRecordId();
                this.readHeader(this.catalogStore.getRecord(id));
                // A header becomes a candidate only when it is older than all headers before it,
                // so candidates grow older toward the end. Times 50, 30, 40 and 10 yield the
                // first, second and fourth headers.
                if (this.lastAccess < oldestTime) {
                    oldestTime = this.lastAccess;
                    candidates[count] = new int[2];
                    candidates[count][0] = id;
                    candidates[count][1] = this.dataLength;
                    ++count;
                }
            }

            for(idx = count - 1; idx >= 0; --idx) {
                // The search starts from the oldest candidate, which wins outright when
                // requiredBytes is below height. Otherwise the first candidate, going newer, whose
                // dataLength covers requiredBytes wins. With lengths 200, 80 and 300 for those
                // candidates, height 100 and 250 bytes needed, the fourth header's record is
                // chosen.
                if (candidates[idx][1] >= requiredBytes || requiredBytes < this.height) {
                    recordId = candidates[idx][0];
                    break;
                }
            }

            enumeration.destroy();
        } catch (Exception ex) {
            GameUtils.logException(ex);
        }

        return recordId;
    }

    /**
     * Each store is deleted on its own, so a missing resource store still lets the catalog go. A
     * store still open cannot be deleted.
     */
    public final void reset() {
        try {
            RecordStore.deleteRecordStore("Game1_v1.0_resource");
        } catch (Exception ex) {
            GameUtils.logException(ex);
        }
        try {
            RecordStore.deleteRecordStore("Game1_v1.0_catalog");
        } catch (Exception ex) {
            GameUtils.logException(ex);
        }

    }
}
