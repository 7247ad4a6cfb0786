/*
 * Recognises MMD0 and MMD1 module images and builds a Song from them. load checks the four-byte
 * tag, then readModule reads the header's absolute offsets and jumps to each area in turn: the
 * song block (order list, tempo and flag bytes, channel levels), the instrument pointer table
 * (readSample), the per-instrument records at the start of the song block, the block pointer table
 * (readBlock), and the optional expansion area. Every cell is decoded by readCell (3-byte MMD0) or
 * readCellMmd1 (4-byte MMD1), its effect translated by convertEffect and packed by packEffect. All
 * offsets are absolute positions in the byte array, so the reader is repositioned before each
 * pointed-to structure.
 */
package aboard.and.andbird.tracker.format;

import aboard.and.andbird.tracker.ByteInstrument;
import aboard.and.andbird.tracker.Grid;
import aboard.and.andbird.tracker.Instrument;
import aboard.and.andbird.tracker.MathUtil;
import aboard.and.andbird.tracker.PackedCell;
import aboard.and.andbird.tracker.Song;
import aboard.and.andbird.tracker.WavetableInstrument;
import aboard.and.andbird.tracker.reader.ByteReader;

public final class OctaMedLoader implements FormatDetector {

    /**
     * Nine entries indexed by a value minus one. Both callers use it only for values 1..9: in
     * convertEffect a parameter of 0 is taken by case 0x0 first, and readModule keeps tempo at
     * least 1.
     */
    private static int[] periodTable = { 0xb3, 0xa4, 0x98, 0x8d, 0x83, 0x7b, 0x74, 0x6e, 0x68 };

    /**
     * Returns one int whose bits above the low byte hold the target command and whose low byte
     * holds the parameter; packEffect splits it at bit 8. For example, effect 0x1 with param 0x20
     * gives 0x120. Effects not listed give 0.
     */
    private static int convertEffect(int effect, int param, boolean treatHexAsDec, boolean slowBpm, boolean oldBpm) {
        int value = 0;
        int high = (param >> 4) & 0xf;
        int low = param & 0xf;
        switch (effect) {
        case 0x0:
            value = param;
            break;
        case 0x1:
            value = param | 0x100;
            break;
        case 0x2:
            value = param | 0x200;
            break;
        case 0x3:
            value = param | 0x300;
            break;
        case 0x4:
            value = param | 0x1400;
            break;
        case 0x5:
            value = param | 0x500;
            break;
        case 0x6:
            value = param | 0x600;
            break;
        case 0x7:
            value = param | 0x700;
            break;
        case 0x8:
            value = param | 0x1800;
            break;
        case 0x9:
            // Parameter is clamped to 1..32 first, so param 0 becomes 0xf01.
            value = MathUtil.clamp(param, 1, 32) | 0xf00;
            break;
        case 0xa:
            value = param | 0xa00;
            break;
        case 0xd:
            value = param | 0xa00;
            break;
        case 0xb:
            value = param | 0xb00;
            break;
        case 0xc:
            value = param;
            // With the flag off, parameters below 0x80 are read as two decimal digits. For
            // example, 0x25 becomes 2*10+5 = 25 (0x19), giving 0xc19; at 0x80 and above the raw
            // byte is kept.
            if (!treatHexAsDec) {
                if (!(value < 0x80)) {
                    value = param;
                } else {
                    high = (param >> 4) & 0xf;
                    low = param & 0xf;
                    value = (high * 10) + low;
                }
            }
            value = value | 0xc00;
            break;
        case 0xe:
            value = param | 0x1e00;
            break;
        case 0xf:
            // Parameter 0 and 0xf1..0xff map to fixed values, with 0xf4..0xf7 and 0xfa..0xfc left
            // at 0; all other parameters set the tempo in the default branch.
            switch (param) {
            case 0x0:
                value = 0xd00;
                break;
            case 0xf1:
                value = 0xe903;
                break;
            case 0xf2:
                value = 0xed03;
                break;
            case 0xf3:
                value = 0xe902;
                break;
            case 0xf4:
            case 0xf5:
            case 0xf6:
            case 0xf7:
            case 0xfa:
            case 0xfb:
            case 0xfc:
                break;
            case 0xf8:
                value = 0xe000;
                break;
            case 0xf9:
                value = 0xe001;
                break;
            case 0xfe:
                value = 0xbff;
                break;
            case 0xff:
                value = 0xc00;
                break;
            case 0xfd:
                value = 0xfd00;
                break;
            default:
                // In the normal mode, values of 12 and up are scaled by 125/33 and clamped to
                // 0x21..0xff. For example, 0x40 gives 64*125/33 = 242 (0xf2), so 0xff2. Values
                // below 12 pass as 0xf0n.
                if (!slowBpm) {
                    if (!oldBpm) {
                        value = param;
                        if (!(value < 0xc)) {
                            value = (param * 0x7d) / 0x21;
                            value = MathUtil.clamp(value, 0x21, 0xff) | 0xf00;
                        } else {
                            value = param | 0xf00;
                        }
                    } else {
                        // Old mode skips the 125/33 scaling but keeps the same clamp.
                        if (!(param < 0xc)) {
                            value = MathUtil.clamp(param, 0x21, 0xff) | 0xf00;
                        } else {
                            value = param | 0xf00;
                        }
                    }
                } else {
                    // Slow mode maps 10 and above to 0xf63 and 1..9 through periodTable.
                    if (!(param < 0xa)) {
                        value = 0xf63;
                    } else {
                        value = periodTable[param - 1];
                        value = value | 0xf00;
                    }
                }
                break;
            }
            break;
        case 0x11:
            value = param | 0xe100;
            break;
        case 0x12:
            value = param | 0xe200;
            break;
        case 0x14:
            value = param | 0x400;
            break;
        case 0x15:
            value = param | 0xe500;
            break;
        case 0x16:
            value = param | 0xe600;
            break;
        case 0x18:
            value = param | 0xec00;
            break;
        case 0x19:
            value = param | 0x900;
            break;
        case 0x1a:
            value = param & 0x7f;
            value = MathUtil.clamp(value, 0, 64);
            value = value | 0xea00;
            break;
        case 0x1b:
            value = param & 0x7f;
            value = MathUtil.clamp(value, 0, 64);
            value = value | 0xeb00;
            break;
        case 0x1d:
            value = param | 0xd00;
            break;
        case 0x1e:
            value = param | 0xee00;
            break;
        case 0x1f:
            // The parameter is split into nibbles. 0x03 gives 0xe903 and 0x40 gives 0xed04; when
            // both nibbles are nonzero, 0x1f00 is kept with the whole byte.
            if (high == 0x0) {
                value = low | 0xe900;
            } else if (low == 0x0) {
                value = high | 0xed00;
            } else {
                value = param | 0x1f00;
            }
            break;
        case 0x2e:
            value = param;
            // parameter is a signed byte
            value = ((byte) value + 0x10) * 4;
            value = value | 0x800;
            break;
        }
        return value;
    }

    /**
     * Bits above the low byte become the command and the low byte the parameter. The final flag is
     * true when the cell names an instrument (sample >= 0) but carries no note.
     */
    private static long packEffect(int note, int sample, int effect) {
        return PackedCell.pack(
            note,
            sample,
            (effect >> 8),
            (effect & 0xff),
            sample >= 0 && note == 0
        );
    }

    /**
     * An MMD0 cell is three bytes. The note is the low 6 bits of b1. The instrument number takes
     * bit 6 of b1 as its bit 5, bit 7 of b1 as its bit 4, and the high nibble of b2 as bits 0..3.
     * For example, b1=0x80 and b2=0x30 give 0x13.
     */
    private static long readCell(ByteReader in, int sampleCount, boolean treatHexAsDec, boolean slowBpm, boolean oldBpm) {
        int b1 = in.readUnsignedByte();
        int b2 = in.readUnsignedByte();
        int b3 = in.readUnsignedByte();
        int note = b1 & 0x3f;
        int sample = ((b1 >> 1) & 0x20) | ((b1 >> 3) & 0x10) | ((b2 >> 4) & 0xf);
        // Stored numbers are 1-based. An empty field becomes -1, and numbers past the instrument
        // count are also forced to -1, meaning no instrument.
        sample = sample - 1;
        if (sample >= sampleCount) {
            sample = -1;
        }
        int effect = b2 & 0xf;
        int param = b3;
        return packEffect(note, sample, convertEffect(effect, param, treatHexAsDec, slowBpm, oldBpm));
    }

    /**
     * base is the absolute offset of this sample's header; the wave pointers read below are
     * relative to it. Type 0 is raw 8-bit data clamped to the bytes left, types -1 and -2 build a
     * WavetableInstrument, and any other type returns null, leaving the slot empty.
     */
    private static Instrument readSample(ByteReader in, int index, int base) {
        int len = in.readInt();
        int type = in.readShort();
        if (type == 0x0) {
            len = MathUtil.clamp(len, 0, in.remaining());
        }
        if (type == 0x0) {
            Instrument ins = new ByteInstrument(index + 1, len);
            for (int i = 0; i < len; i++) {
                ins.getData()[i] = (byte) in.readByte();
            }
            return ins;
        } else if (type == -1 || type == -2) {
            in.skip(8);
            int lowLen = in.readUnsignedShort();
            int highLen = in.readUnsignedShort();
            int tableIndex = in.readUnsignedByte();
            int tableLen = in.readUnsignedByte();
            int waveCnt = in.readUnsignedShort();
            WavetableInstrument ins = new WavetableInstrument(index + 1, waveCnt, type == -2);
            ins.setTableIndex(tableIndex);
            ins.setTableLength(tableLen);
            ins.allocLowBuffer(lowLen);
            // 0xff ends the list; the rest of the field is skipped
            for (int i = 0; i < lowLen; i++) {
                int b = in.readUnsignedByte();
                ins.lowBuffer[i] = (byte) b;
                if (b == 0xff) {
                    // Skipping the unread part leaves the reader at the end of the field, wherever
                    // the 0xff falls.
                    in.skip(lowLen - i - 1);
                    break;
                }
            }
            ins.allocHighBuffer(highLen);
            for (int i = 0; i < highLen; i++) {
                int b = in.readUnsignedByte();
                ins.highBuffer[i] = (byte) b;
                if (b == 0xff) {
                    in.skip(highLen - i - 1);
                    break;
                }
            }
            // A table of waveCnt 4-byte offsets follows. The position is reset for each entry
            // because reading a waveform moves the reader elsewhere; a zero offset leaves that
            // table unallocated.
            int tablePtr = in.getPosition();
            for (int i = 0; i < waveCnt; i++) {
                in.setPosition(tablePtr + (i * 4));
                int offset = in.readInt();
                if (offset != 0) {
                    in.setPosition(offset + base);
                    // hasTable(i) chooses between two length headers, a shifted short or a full
                    // int. Either way the length is clamped to the bytes left.
                    if (ins.hasTable(i)) {
                        len = MathUtil.clamp(in.readShiftedShort(), 0, in.remaining());
                        ins.allocTable(i, len);
                        for (int j = 0; j < len; j++) {
                            ins.getTable(i)[j] = (byte) in.readByte();
                        }
                    } else {
                        len = MathUtil.clamp(in.readInt(), 0, in.remaining());
                        ins.allocTable(i, len);
                        for (int j = 0; j < len; j++) {
                            ins.getTable(i)[j] = (byte) in.readByte();
                        }
                    }
                }
            }
            return ins;
        }
        return null;
    }

    private static Song readModule(ByteReader in, String type) {
        // The header is four pairs of ints; only the second int of each pair is kept, giving the
        // song, block, sample and expansion offsets.
        in.readInt();
        int songOffs = in.readInt();
        in.readInt();
        int patsOffs = in.readInt();
        in.readInt();
        int smplsOffs = in.readInt();
        in.readInt();
        int expOffs = in.readInt();
        in.skip(0xf);
        // Without a song block nothing can be built, and null is returned, the same result as a
        // failed tag check.
        if (songOffs == 0) {
            return null;
        }
        in.setPosition(songOffs);
        // Skips the per-instrument records, which are read later from songOffs at eight bytes each
        // (0x1f8 is 63 such records).
        in.skip(0x1f8);
        Grid[] pats = new Grid[in.readUnsignedShort()];
        int len = in.readUnsignedShort();
        int[] plist = new int[0x100];
        // entries that refer to missing blocks are dropped from the order list
        for (int i = 0, j = 0; j < 0x100; j++) {
            // Always consumes 256 bytes. i advances only for a kept entry or one past len, so a
            // dropped entry is overwritten by the next byte and len shrinks. With len 3, entries
            // 0, 9, 1 and 5 blocks, the result is 0, 1 with len 2.
            plist[i] = in.readUnsignedByte();
            if (i >= len || plist[i] < pats.length) {
                i++;
            } else {
                len--;
            }
        }
        // Kept at least 1 so that periodTable[tempo - 1] never indexes below 0.
        int tempo = Math.max(1, in.readUnsignedShort());
        int playSeq = in.readByte();
        int flags = in.readUnsignedByte();
        boolean loop = (flags & 0x1) != 0;
        boolean convHex = (flags & 0x10) != 0;
        boolean noVol = (flags & 0x20) == 0;
        boolean slowBpm = false;
        if ((flags & 0x40) != 0) {
            slowBpm = true;
        }
        flags = in.readUnsignedByte();
        // The second flag byte works by bits: bit 7 clear enables the instrument offset shift
        // below, and bit 5 selects old mode with its low 5 bits plus one as ntsub.
        boolean bpm = (flags & 0x80) == 0;
        boolean oldBpm = false;
        if ((flags & 0x20) != 0) {
            oldBpm = true;
        }
        int ntsub = 0;
        if (oldBpm) {
            ntsub = (flags & 0x1f) + 1;
        }
        int bpmDiv = MathUtil.clamp(in.readUnsignedByte(), 1, 0x3c);
        // Outside old mode the value is scaled by 125/33, so tempo 33 becomes 125. Slow mode then
        // overrides it, forces ntsub to 4 and turns old mode on.
        int bpmVal = tempo;
        if (!oldBpm) {
            bpmVal = bpmVal * 0x7d / 0x21;
        }
        if (slowBpm) {
            if (!(tempo < 0xa)) {
                bpmVal = 0x63;
            } else {
                bpmVal = periodTable[tempo - 1];
            }
            ntsub = 0x4;
            oldBpm = true;
        }
        // In old mode, or when tempo is 12 or more, speed comes from bpmDiv (1..60) and bpmVal
        // stands. Otherwise the tempo byte is the speed and bpmVal is 125; for example, tempo 6
        // gives speed 6 and tempo 125.
        if (oldBpm || tempo >= 0xc) {
            tempo = bpmDiv;
        } else {
            bpmVal = 0x7d;
        }
        int[] chnLevels = new int[0x10];
        for (int i = 0; i < chnLevels.length; i++) {
            chnLevels[i] = MathUtil.clamp(in.readUnsignedByte(), 0, 0x40);
        }
        int defLevel = MathUtil.clamp(in.readUnsignedByte(), 0, 0x40);
        int instCnt = in.readUnsignedByte();
        Instrument[] insts = new Instrument[instCnt];
        if (smplsOffs != 0) {
            for (int i = 0; i < insts.length; i++) {
                in.setPosition((i * 4) + smplsOffs);
                int offset = in.readInt();
                if (offset != 0) {
                    in.setPosition(offset);
                    insts[i] = readSample(in, i, offset);
                }
            }
        }
        // Each 8-byte record is read even for null slots, so the reader stays aligned with the
        // instrument index.
        in.setPosition(songOffs);
        for (Instrument i : insts) {
            int repStart = in.readShiftedShort();
            int repLen = in.readShiftedShort();
            in.skip(2);
            int volume = MathUtil.clamp(in.readUnsignedByte(), 0, 0x40);
            int xpose = in.readByte();
            if (i == null) {
                continue;
            }
            i.setRepeat(repStart, repLen);
            i.setVolume(volume);
            // The +24 shift and the 0x19..0x3c index range apply unless bpm is false or the
            // instrument is a WavetableInstrument whose isStereo is false.
            if (!bpm || (i instanceof WavetableInstrument && !((WavetableInstrument) i).isStereo())) {
                i.setOffset(xpose);
            } else {
                i.setOffset(xpose + 24);
                i.setMinIndex(0x19);
                i.setMaxIndex(0x3c);
            }
        }
        // Starts at 4 and rises to the largest getRowCount of any loaded block; blocks with a zero
        // offset stay null.
        int channelCount = 4;
        if (patsOffs != 0) {
            for (int i = 0; i < pats.length; i++) {
                in.setPosition((i * 4) + patsOffs);
                int offset = in.readInt();
                if (offset != 0) {
                    in.setPosition(offset);
                    pats[i] = readBlock(in, type, insts, convHex, slowBpm, oldBpm);
                    channelCount = Math.max(channelCount, pats[i].getRowCount());
                }
            }
        }
        // The expansion area gives a data offset, an entry count and an entry size. Sizes below 2
        // are ignored. Every entry is skipped to its full size so that later entries stay aligned,
        // including entries beyond the instrument count or for empty slots.
        if (expOffs != 0) {
            in.setPosition(expOffs);
            in.readInt();
            int iexpDataOffset = in.readInt();
            int iexpSmplCnt = in.readUnsignedShort();
            int iexpSmplSize = in.readUnsignedShort();
            if (iexpDataOffset != 0 && iexpSmplSize >= 0x2) {
                in.setPosition(iexpDataOffset);
                for (int i = 0; i < iexpSmplCnt; i++) {
                    if (i < insts.length && insts[i] != null) {
                        insts[i].setWaveform(in.readUnsignedByte());
                        insts[i].setPan(in.readUnsignedByte());
                        // Entries of 2 or 3 bytes carry only waveform and pan; from 4 bytes on,
                        // finetune is the fourth byte after one ignored byte.
                        if (iexpSmplSize < 0x4) {
                            in.skip(iexpSmplSize - 0x2);
                        } else {
                            in.readUnsignedByte();
                            insts[i].setFinetune(in.readByte());
                            in.skip(iexpSmplSize - 0x4);
                        }
                    } else {
                        in.skip(iexpSmplSize);
                    }
                }
            }
        }
        Song song = new Song(channelCount);
        song.author = "MED/OctaMed (" + type + ")";
        song.looping = loop;
        song.patterns = pats;
        song.length = len;
        song.orderTable = plist;
        song.instruments = insts;
        song.pattern = playSeq;
        song.flagged = noVol;
        song.position = ntsub;
        song.speed = tempo;
        song.tempo = bpmVal;
        // A nonzero ntsub, set by old or slow mode, clears rowsPerPattern.
        if (ntsub != 0) {
            song.rowsPerPattern = 0;
        }
        song.volume = defLevel;
        // The header holds levels for the first 16 channels; the others keep their default.
        for (int i = 0; i < Math.min(channelCount, chnLevels.length); i++) {
            song.channelVolumes[i] = chnLevels[i];
        }
        return song;
    }

    /**
     * MMD0 blocks give the channel count and the rows minus one as bytes, so 63 means 64 rows.
     * MMD1 uses shorts for both and skips 4 more bytes. Cells are stored row by row, and other
     * type strings return null.
     */
    private static Grid readBlock(ByteReader in, String type, Instrument[] insts, boolean convHex, boolean slowBpm, boolean oldBpm) {
        Grid grid = null;
        if (type.equals("MMD0")) {
            int channelCount = in.readUnsignedByte();
            int rowsPerPattern = 1 + in.readUnsignedByte();
            grid = new Grid(channelCount, rowsPerPattern);
            for (int j = 0; j < rowsPerPattern; j++) {
                for (int i = 0; i < channelCount; i++) {
                    grid.setCell(i, j, readCell(in, insts.length, convHex, slowBpm, oldBpm));
                }
            }
        } else if (type.equals("MMD1")) {
            int channelCount = in.readUnsignedShort();
            int rowsPerPattern = 1 + in.readUnsignedShort();
            grid = new Grid(channelCount, rowsPerPattern);
            in.readInt();
            for (int j = 0; j < rowsPerPattern; j++) {
                for (int i = 0; i < channelCount; i++) {
                    grid.setCell(i, j,readCellMmd1(in, insts.length, convHex, slowBpm, oldBpm));
                }
            }
        }
        return grid;
    }

    /**
     * An MMD1 cell is four bytes, with a 7-bit note, a 6-bit instrument and a full effect byte.
     * Effects above 0xf in convertEffect can therefore only come from here, since readCell masks
     * the effect to 4 bits.
     */
    private static long readCellMmd1(ByteReader in, int sampleCount, boolean treatHexAsDec, boolean slowBpm, boolean oldBpm) {
        int b1 = in.readUnsignedByte();
        int b2 = in.readUnsignedByte();
        int b3 = in.readUnsignedByte();
        int b4 = in.readUnsignedByte();
        int note = b1 & 0x7f;
        int sample = b2 & 0x3f;
        int effect = b3;
        int param = b4;
        sample = sample - 1;
        if (sample >= sampleCount) {
            sample = -1;
        }
        return packEffect(note, sample, convertEffect(effect, param, treatHexAsDec, slowBpm, oldBpm));
    }

    @Override
    public String getName() {
        return "OctaMED";
    }

    @Override
    public boolean matches(byte[] bytes) {
        ByteReader in = new ByteReader(bytes);
        if (in.remaining() >= 4) {
            String type = in.readString(4);
            if (type.equals("MMD0") || type.equals("MMD1")) {
                return true;
            }
        }
        return false;
    }

    @Override
    public Song load(byte[] bytes) {
        ByteReader in = new ByteReader(bytes);
        if (in.remaining() >= 4) {
            String type = in.readString(4);
            if (type.equals("MMD0") || type.equals("MMD1")) {
                return readModule(in, type);
            }
        }
        return null;
    }

}
