#!/bin/bash
# Unpacks the AARs, makes R.java and resources.ap_ with aapt, and builds the native library with gcc.
# Run by Maven (exec-maven-plugin, phase generate-sources) from the project's root.
set -e
T=target
mkdir -p $T/generated-sources/r $T/classes $T/native
RES=(-S src/main/res)
PKGS=()
for a in $T/aar/*.aar; do
    d=${a%.aar}
    rm -rf "$d"
    unzip -qqo "$a" -d "$d"
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    if [ -d "$d/res" ]; then
        RES+=(-S "$d/res")
        [ -n "$p" ] && PKGS+=("$p")
    fi
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -f "$j" ] && { unzip -qqo "$j" -x 'META-INF/*' -d $T/classes 2>/dev/null || [ $? -eq 11 ]; }
    done
done
EXTRA=$(IFS=:; echo "${PKGS[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors -J $T/generated-sources/r \
    -M src/main/AndroidManifest.xml "${RES[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk ${EXTRA:+--extra-packages $EXTRA} \
    -F $T/classes/resources.ap_
JH=$(dirname $(dirname $(readlink -f $(which javac))))
gcc -shared -fPIC -O2 -I$JH/include -I$JH/include/linux src/main/jni/*.c -o $T/native/libnew_native_lib.so -lm
