#!/usr/bin/env bash
# Unpacks the AARs that Maven copied, puts their classes where javac and surefire see them,
# and compiles the app's and the libraries' res with Debian's aapt into R.java and resources.ap_.
set -euo pipefail
base=$1
target=$2
cd "$base"
mkdir -p "$target/aars" "$target/classes" "$target/test-classes" "$target/generated-sources/r"
res_args=(-S src/main/res -S stubs/pickerview/res)
packages=""
for scope in compile test; do
    out=$target/classes
    [ "$scope" = test ] && out=$target/test-classes
    for aar in "$target"/aar-files/$scope/*.aar; do
        [ -e "$aar" ] || continue
        dir=$target/aars/$(basename "$aar" .aar)
        if [ ! -d "$dir" ]; then
            mkdir -p "$dir"
            unzip -q -o "$aar" -d "$dir"
            for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
                [ -e "$jar" ] && unzip -q -o "$jar" -d "$out" -x 'META-INF/*'
            done
        fi
        [ "$scope" = compile ] || continue
        [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
        packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)"
    done
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -A src/main/assets \
    "${res_args[@]}" --extra-packages "${packages#:}" \
    -J "$target/generated-sources/r" -F "$target/resources.ap_"
