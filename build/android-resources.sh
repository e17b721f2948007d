#!/usr/bin/env bash
# Unpacks the AARs that Maven copied into target/ (classes onto the class path, res/ kept), packs the
# config tree into target/assets and runs aapt to make R and target/resources.ap_ from src/main/res plus the AARs' resources.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/test-classes $T/aar-res $T/generated-sources/r

unpack() { # aar, classes dir
    local aar=$1 out=$2 name dir
    name=$(basename "$aar" .aar)
    dir=$T/aar-res/$name
    if [ ! -f "$dir/.done" ] || [ ! -f "$out/.$name" ]; then
        rm -rf "$dir" && mkdir -p "$dir"
        unzip -qo "$aar" -d "$dir"
        [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$out" -x 'META-INF/*' 2>/dev/null || [ $? -eq 11 ]
        touch "$dir/.done" "$out/.$name"
    fi
}

RES_ARGS=() PKGS=()
for aar in $T/aars/*.aar; do
    unpack "$aar" $T/classes
    dir=$T/aar-res/$(basename "$aar" .aar)
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        RES_ARGS+=(-S "$dir/res")
        PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done
for aar in $T/test-aars/*.aar; do
    [ -e "$aar" ] && unpack "$aar" $T/test-classes
done

# The app's config tree ships as text in src/main/pbres; the app unpacks it from assets/pbres.zip.
rm -rf $T/assets && mkdir -p $T/assets
[ -d src/main/assets ] && cp -r src/main/assets/. $T/assets/
[ -d src/main/pbres ] && jar cfM $T/assets/pbres.zip -C src/main pbres
# The bundled alert rings that pbres/native/PbLocalRings.json names: short plain tones (square waves, 8 kHz 8-bit mono
# WAV, 0.3 s), made here as the binaries stay out of git.
le() { local i; for ((i = 0; i < $2; i++)); do printf "\\x$(printf %02x $(($1 >> (8 * i) & 255)))"; done; }
tone() { # file, samples per half wave
    local n=2400 i
    { printf 'RIFF'; le $((36 + n)) 4; printf 'WAVEfmt '; le 16 4; le 1 2; le 1 2; le 8000 4; le 8000 4; le 1 2; le 8 2
      printf 'data'; le $n 4
      for ((i = 0; i < n; i++)); do ((i / $2 % 2)) && printf '\x40' || printf '\xc0'; done; } > "$1"
}
mkdir -p $T/assets/rings
tone $T/assets/rings/pb_ring_high.wav 4
tone $T/assets/rings/pb_ring_low.wav 8
ASSETS=(-A $T/assets)
EXTRA=$(IFS=:; echo "${PKGS[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${RES_ARGS[@]}" \
    -I "$FRAMEWORK" --extra-packages "$EXTRA" "${ASSETS[@]}" \
    -J $T/generated-sources/r -F $T/resources.ap_
