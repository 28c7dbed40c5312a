#!/usr/bin/env bash
# Unpacks the AAR dependencies (classes onto the class path, resources for aapt) and runs Debian's aapt:
# R.java for the app and for every library package with resources, and the resources apk that Robolectric loads.
set -e
base=$1 target=$2 framework=$3
x=$target/aar-x
mkdir -p $x $target/classes $target/test-classes $target/generated-sources/r
res="" packages=""
for kind in main test; do
    for aar in $target/aar/$kind/*.aar; do
        d=$x/$(basename $aar .aar)
        [ -d $d ] || unzip -qo $aar -d $d
        out=$target/classes
        [ $kind = test ] && out=$target/test-classes
        for jar in $d/classes.jar $d/libs/*.jar; do
            # 11: the jar holds no classes
            [ ! -f $jar ] || unzip -qo $jar -d $out -x 'META-INF/*' || [ $? = 11 ]
        done
        if [ $kind = main ] && [ -n "$(ls -A $d/res 2>/dev/null)" ]; then
            res="$res -S $d/res"
            packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)"
        fi
    done
done
aapt package -f -m --auto-add-overlay -M $base/src/main/AndroidManifest.xml -S $base/src/main/res $res \
    -I $framework -J $target/generated-sources/r --extra-packages ${packages#:} -F $target/resources.ap_
