#!/bin/bash
# Unpacks the AAR dependencies (classes onto the class path, res into aapt) and runs Debian's aapt,
# which writes the R classes and the resources apk that Robolectric reads.
# Arguments: path of the jar tool, path of framework-res.apk.
set -e
JAR=$1
FRAMEWORK=$2
t=target
rm -rf $t/aar-x
mkdir -p $t/aar-x $t/generated-sources/r $t/classes $t/test-classes

res_args=()
pkgs=com.normelor.base
unpack() { # aar, folder for its classes
    local d=$t/aar-x/$(basename "$1" .aar)
    mkdir -p "$d"
    (cd "$d" && "$JAR" xf "$OLDPWD/$1")
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
        if [ -f "$j" ]; then (cd "$2" && "$JAR" xf "$OLDPWD/$j"); fi
    done
    rm -rf "$2/META-INF"
    if [ -n "$3" ]; then
        if [ -d "$d/res" ]; then res_args+=(-S "$d/res"); fi
        pkgs=$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
    fi
}
for aar in $t/aars/*.aar; do unpack "$aar" $t/classes app; done
for aar in $t/test-aars/*.aar; do
    if [ -f "$aar" ]; then unpack "$aar" $t/test-classes; fi
done

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    -I "$FRAMEWORK" -J $t/generated-sources/r --extra-packages "$pkgs" -F $t/resources.ap_
