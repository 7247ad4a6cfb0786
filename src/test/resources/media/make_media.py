#!/usr/bin/env python3
# Writes the test media of src/test/resources/media (MIDI, MP3, IMS, ROL, MSF, IT, MOD, S3M, XM,
# OctaMED) from their file formats, and with --bank the bundled src/main/assets/standard.bnk.
# The MP3 needs Debian's lame. Run from anywhere: python3 make_media.py [--bank]
import struct, math, zlib, subprocess, os, sys, tempfile
OUT = os.path.dirname(os.path.abspath(__file__)) + '/'
TMP = tempfile.mkdtemp()
le16 = lambda v: struct.pack('<H', v); le32 = lambda v: struct.pack('<I', v)
be16 = lambda v: struct.pack('>H', v); be32 = lambda v: struct.pack('>I', v)
def pad(s, n): b = s.encode('latin-1'); return b + b'\0' * (n - len(b))
def w(name, data): open(OUT + name, 'wb').write(data)

# ---- MIDI: two channels of notes, lyric meta events, time signature and tempo
def vlq(v):
    out = [v & 0x7f]; v >>= 7
    while v: out.insert(0, 0x80 | (v & 0x7f)); v >>= 7
    return bytes(out)
def track(events):
    data = b''.join(vlq(d) + e for d, e in events) + b'\x00\xff\x2f\x00'
    return b'MTrk' + be32(len(data)) + data
def midi(lyrics):
    t0 = [(0, b'\xff\x51\x03\x07\xa1\x20'), (0, b'\xff\x58\x04\x04\x02\x18\x08')]
    last = 0
    for tick, text in lyrics:
        t0.append((tick - last, b'\xff\x05' + vlq(len(text)) + text.encode())); last = tick
    notes = []
    for i, (n1, n2) in enumerate([(60, 48), (64, 52), (67, 55), (72, 60)]):
        notes += [(0 if i == 0 else 20, bytes([0x90, n1, 100])), (0, bytes([0x91, n2, 80])),
                  (460, bytes([0x81, n2, 0])), (20, bytes([0x80, n1, 0]))]
    return b'MThd' + be32(6) + be16(1) + be16(2) + be16(480) + track(t0) + track(notes)
w('song.mid', midi([(96, 'Hello'), (960, 'World')]))
w('lrcsong.mid', midi([]))
open(OUT + 'lrcsong.lrc', 'w').write('[00:00.20]First line\n[00:01.20]Second line\n[00:02.20]Third line\n')

# ---- MP3 with an ID3v2.3 tag: title, album, artist, lyrics and a cover picture
def png(w_, h, rgb):
    raw = b''.join(b'\0' + bytes(rgb) * w_ for _ in range(h))
    ch = lambda t, d: be32(len(d)) + t + d + be32(zlib.crc32(t + d) & 0xffffffff)
    return b'\x89PNG\r\n\x1a\n' + ch(b'IHDR', struct.pack('>IIBBBBB', w_, h, 8, 2, 0, 0, 0)) + ch(b'IDAT', zlib.compress(raw)) + ch(b'IEND', b'')
def frame(fid, body): return fid + be32(len(body)) + b'\0\0' + body
def syncsafe(v): return bytes([(v >> 21) & 0x7f, (v >> 14) & 0x7f, (v >> 7) & 0x7f, v & 0x7f])
sr = 44100
pcm = b''.join(struct.pack('<h', int(12000 * math.sin(2 * math.pi * 440 * i / sr))) for i in range(sr * 3))
wav = b'RIFF' + le32(36 + len(pcm)) + b'WAVEfmt ' + struct.pack('<IHHIIHH', 16, 1, 1, sr, sr * 2, 2, 16) + b'data' + le32(len(pcm)) + pcm
open(TMP + '/tone.wav', 'wb').write(wav)
subprocess.run(['lame', '--quiet', '-b', '64', '--tt', 'x', TMP + '/tone.wav', TMP + '/tone.mp3'], check=True)
audio = open(TMP + '/tone.mp3', 'rb').read()
if audio[:3] == b'ID3':
    audio = audio[10 + ((audio[6] << 21) | (audio[7] << 14) | (audio[8] << 7) | audio[9]):]
frames = (frame(b'TIT2', b'\0Tone Title') + frame(b'TALB', b'\0Test Album') + frame(b'TPE1', b'\0Test Artist')
          + frame(b'USLT', b'\0eng\0[00:00.50]Tag line one\n[00:01.50]Tag line two')
          + frame(b'APIC', b'\0image/png\0\x03\0' + png(16, 16, (220, 30, 30))))
w('song.mp3', b'ID3\x03\x00\x00' + syncsafe(len(frames)) + frames + audio)
w('plain.mp3', audio)

# ---- IMS (AdLib MIDI/IMS): notes on voice 0 with timbre "piano1" from the bank
data = bytes([0, 0xC0, 0, 0, 0xC1, 1])
for n in [60, 64, 67, 72] * 6:
    data += bytes([0, 0x90, n, 0x7f, 0, 0x91, n - 12, 0x60, 24, 0x80, n, 0, 0, 0x81, n - 12, 0])
data += bytes([0, 0xFC])
hdr = bytes([1, 0]) + le32(0) + pad('IMS Test Tune', 30) + bytes([24, 4]) + le32(576) + le32(len(data)) + le32(98) + b'\0' * 8 + bytes([0, 1]) + le16(120) + b'\0' * 8
w('song.ims', hdr + data + le16(0x7777) + le16(2) + pad('piano1', 9) + pad('flute', 9))

# ---- ROL (AdLib Visual Composer), melodic mode, 9 voices, voice 0 plays
f32 = lambda v: struct.pack('<f', v)
rol = le16(0) + le16(4) + b'\0' * 40 + le16(4) + le16(4) + le16(48) + le16(56) + b'\0' + b'\x01' + b'\0' * (90 + 38 + 15) + f32(120.0)
rol += le16(1) + le16(0) + f32(1.0)
for v in range(9):
    rol += b'\0' * 15
    if v == 0:
        notes = [(60 + 12, 4), (64 + 12, 4), (67 + 12, 4), (72 + 12, 4)] * 6
        rol += le16(96) + b''.join(le16(n) + le16(d) for n, d in notes)
    else:
        rol += le16(0)
    rol += b'\0' * 15
    rol += le16(1) + le16(0) + pad('piano1', 9) + b'\0' * 3 + b'\0' * 15
    rol += le16(1) + le16(0) + f32(1.0) + b'\0' * 15
    rol += le16(0)
w('song.rol', rol)
w('song.msf', b'MSF plays silent here\n')

# ---- samples: a square wave and a saw, 8-bit signed, looped
square = bytes([0x60] * 16 + [0xa0] * 16) * 4
saw = bytes([(i * 8 - 128) & 0xff for i in range(32)]) * 4

# ---- MOD (ProTracker M.K.), 4 channels, 2 samples, a speed change and a pattern break
PERIOD = {36: 856, 40: 678, 43: 570, 48: 428, 52: 339, 55: 285, 60: 214}
def modcell(note, smp, eff=0, arg=0):
    p = PERIOD.get(note, 0)
    return bytes([(smp & 0xf0) | (p >> 8), p & 0xff, ((smp & 0xf) << 4) | eff, arg])
mod = pad('MOD Test Song', 20)
for i in range(31):
    s = [square, saw][i] if i < 2 else b''
    mod += pad('square' if i == 0 else 'saw' if i == 1 else '', 22) + be16(len(s) // 2) + bytes([0, 64]) + be16(0) + be16(len(s) // 2 if s else 1)
mod += bytes([12, 127]) + bytes(128) + b'M.K.'
rows = []
for r in range(64):
    c = [modcell(0, 0)] * 4
    if r % 2 == 0 and r < 16:
        c[0] = modcell([48, 52, 55, 60][(r // 2) % 4], 1)
        c[1] = modcell([36, 40, 43, 48][(r // 2) % 4], 2)
    if r == 8: c[2] = modcell(0, 0, 0xF, 3)
    if r == 15: c[3] = modcell(0, 0, 0xD, 0)
    rows.append(b''.join(c))
mod += b''.join(rows) + square + saw
w('song.mod', mod)
w('broken.mod', b'this is not a module at all' * 50)

# ---- S3M, 2 channels
def s3m():
    nins, npat = 2, 1
    head = pad('S3M Test Song', 28) + b'\x1a\x10\0\0' + le16(13) + le16(nins) + le16(npat) + le16(0) + le16(0x1320) + le16(2) + b'SCRM'
    head += bytes([64, 6, 125, 0xB0, 0, 0]) + b'\0' * 8 + le16(0)
    head += bytes([0, 8] + [255] * 30)
    head = head.ljust(0x60, b'\0')
    orders = bytes([0] * 12 + [255])
    body_at = 0x60 + len(orders) + 2 * nins + 2 * npat
    body_at = (body_at + 15) // 16 * 16
    inst_at = [body_at, body_at + 0x50]
    pat_at = body_at + 0xa0
    pat = b''
    for r in range(64):
        if r % 2 == 0 and r < 16:
            n = [0x40, 0x44, 0x47, 0x50][(r // 2) % 4]
            pat += bytes([32 | 0, n, 1]) + bytes([32 | 1, n - 0x10, 2])
        if r == 8: pat += bytes([128 | 0, 1, 3])   # A03: speed 3
        if r == 15: pat += bytes([128 | 1, 3, 0])  # C00: break
        pat += b'\0'
    pat = le16(len(pat) + 2) + pat
    smp_at = (pat_at + len(pat) + 15) // 16 * 16
    smps = [bytes((b + 128) & 0xff for b in square), bytes((b + 128) & 0xff for b in saw)]
    insts = b''
    offs = smp_at
    for i, s in enumerate(smps):
        seg = offs // 16
        insts += bytes([1]) + pad('smp%d' % i, 12) + bytes([seg >> 16]) + le16(seg & 0xffff) + le32(len(s)) + le32(0) + le32(len(s)) + bytes([64, 0, 0, 1]) + le32(8363) + b'\0' * 12 + pad(['square', 'saw'][i], 28) + b'SCRS'
        offs = (offs + len(s) + 15) // 16 * 16
    out = head + orders + le16(inst_at[0] // 16) + le16(inst_at[1] // 16) + le16(pat_at // 16)
    out = out.ljust(body_at, b'\0') + insts
    out = out.ljust(pat_at, b'\0') + pat
    out = out.ljust(smp_at, b'\0') + smps[0]
    out = out.ljust((smp_at + len(smps[0]) + 15) // 16 * 16, b'\0') + smps[1]
    return out
w('song.s3m', s3m())

# ---- XM, 2 channels, 2 instruments of one sample each
def xm():
    out = b'Extended Module: ' + pad('XM Test Song', 20) + b'\x1a' + pad('AndBird test', 20) + le16(0x104)
    hdr = le16(12) + le16(0) + le16(2) + le16(1) + le16(2) + le16(1) + le16(6) + le16(125) + bytes(256)
    out += le32(len(hdr) + 4) + hdr
    pat = b''
    for r in range(16):
        for ch in range(2):
            if r % 2 == 0:
                n = [49, 53, 56, 61][(r // 2) % 4] - 12 * ch
                pat += bytes([n, ch + 1, 0, 0, 0]) if not (r == 8 and ch == 0) else bytes([n, ch + 1, 0, 0xF, 3])
            else:
                pat += b'\x80'
    out += le32(9) + b'\0' + le16(16) + le16(len(pat)) + pat
    for i, s in enumerate([square, saw]):
        ins = pad(['square', 'saw'][i], 22) + b'\0' + le16(1) + le32(40) + bytes(96) + bytes(48) + bytes(48) + bytes(16) + bytes(2) + bytes(2)
        out += le32(len(ins) + 4) + ins
        delta, prev = b'', 0
        for b in s:
            v = b - 256 if b > 127 else b
            delta += bytes([(v - prev) & 0xff]); prev = v
        out += le32(len(s)) + le32(0) + le32(len(s)) + bytes([64, 0, 1, 128, 0, 0]) + pad(['square', 'saw'][i], 22) + delta
    return out
w('song.xm', xm())

# ---- IT, sample mode, 2 channels
def it():
    nsmp, npat = 2, 1
    head = b'IMPM' + pad('IT Test Song', 26) + le16(0x1004) + le16(7) + le16(0) + le16(nsmp) + le16(npat) + le16(0x214) + le16(0x214) + le16(9) + le16(0)
    head += bytes([128, 48, 6, 125, 128, 0]) + le16(0) + le32(0) + le32(0)
    head += bytes([32, 32] + [160] * 62) + bytes([64] * 64)
    orders = bytes([0] * 6 + [255])
    table_at = 0xC0 + len(orders)
    smp_at = table_at + 4 * (nsmp + npat)
    pat_at = smp_at + 80 * nsmp
    pat = b''
    for r in range(16):
        if r % 2 == 0:
            n = [60, 64, 67, 72][(r // 2) % 4]
            pat += bytes([0x81, 3, n, 1, 0x82, 3, n - 12, 2])
        pat += b'\0'
    pat = le16(len(pat)) + le16(16) + b'\0' * 4 + pat
    data_at = pat_at + len(pat)
    smps, offs = b'', data_at
    for i, s in enumerate([square, saw]):
        smps += b'IMPS' + pad('s%d' % i, 12) + bytes([0, 64, 0x11, 64]) + pad(['square', 'saw'][i], 26) + bytes([1, 0]) + le32(len(s)) + le32(0) + le32(len(s)) + le32(8363) + le32(0) + le32(0) + le32(offs) + bytes(4)
        offs += len(s)
    return head + orders + le32(smp_at) + le32(smp_at + 80) + le32(pat_at) + smps + pat + square + saw
w('song.it', it())

# ---- OctaMED MMD0, 4 tracks, 2 samples
def mmd0():
    song = b''
    for i in range(63):
        song += be16(0) + be16(len([square, saw][i]) // 2 if i < 2 else 0) + bytes([0, 0, 64 if i < 2 else 0, 0])
    song += be16(1) + be16(1) + bytes(256) + be16(33) + bytes([0, 0x20, 0, 6]) + bytes([64] * 16) + bytes([64, 2])
    block = bytes([4, 15])
    for r in range(16):
        for ch in range(4):
            if r % 2 == 0 and ch < 2:
                n = [13, 17, 20, 25][(r // 2) % 4] - 12 * ch
                block += bytes([n, (ch + 1) << 4, 0])
            elif r == 8 and ch == 2:
                block += bytes([0, 0x0F, 3])
            else:
                block += bytes(3)
    hdr_len = 52
    song_at = hdr_len
    blockarr_at = song_at + len(song)
    block_at = blockarr_at + 4
    smplarr_at = block_at + len(block)
    smp_at = smplarr_at + 8
    s0 = be32(len(square)) + be16(0) + square
    s1 = be32(len(saw)) + be16(0) + saw
    total = smp_at + len(s0) + len(s1)
    hdr = b'MMD0' + be32(total) + be32(song_at) + be32(0) + be32(blockarr_at) + be32(0) + be32(smplarr_at) + be32(0) + be32(0)
    hdr = hdr.ljust(hdr_len, b'\0')
    return hdr + song + be32(block_at) + block + be32(smp_at) + be32(smp_at + len(s0)) + s0 + s1
w('octamed.mod', mmd0())

# ---- AdLib instrument bank (.BNK): header, name records sorted by name, 30-byte records
if '--bank' in sys.argv:
    insts = sorted([
      # name, modulator (ksl,mult,fb,att,sus,eg,dec,rel,lvl,am,vib,ksr,fm), carrier, wave mod, wave car
      ("piano1", (0,1,4,15,5,0,4,5,24,0,0,0,0), (0,1,0,15,7,1,2,6,0,0,0,0,0), 0, 0),
      ("flute",  (0,2,2,12,8,1,3,7,30,0,1,0,0), (0,1,0,11,10,1,2,7,0,0,1,0,0), 0, 0),
    ], key=lambda i: i[0])
    n = len(insts)
    off_name = 28; off_data = off_name + 12*n
    out = struct.pack('<BB6sHHII8x', 1, 0, b'ADLIB-', n, n, off_name, off_data)
    for i,(name,*_) in enumerate(insts):
        out += struct.pack('<HB9s', i, 1, name.encode())
    for name, mod, car, wm, wc in insts:
        out += bytes([0, 0]) + bytes(mod) + bytes(car) + bytes([wm, wc])
    open(OUT + '../../../main/assets/standard.bnk', 'wb').write(out)
