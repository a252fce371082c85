#!/usr/bin/env bash
# Unpacks the AARs that Maven copied into target/aar: their classes go into target/classes,
# their res/ folders go to Debian's aapt with the app's own, which writes R.java for the app and
# every library package into target/generated-sources/r and the resources for Robolectric into
# target/resources.ap_.
set -euo pipefail
cd "$(dirname "$0")/.."
out=target
rm -rf "$out/aar-x" "$out/generated-sources/r"
mkdir -p "$out/aar-x" "$out/classes" "$out/test-classes" "$out/generated-sources/r" "$out/assets"
res=()
packages=()
for aar in "$out"/aar/*.aar; do
    dir="$out/aar-x/$(basename "$aar" .aar)"
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$out/classes" -x META-INF/MANIFEST.MF
    done
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    if [ -d "$dir/res" ]; then
        # Debian's aapt rejects the short <id name="x"/> form
        find "$dir/res" -path '*/values*' -name '*.xml' \
            -exec sed -i 's/<id name="\([^"]*\)"\s*\/>/<item type="id" name="\1"\/>/g' {} +
        res+=(-S "$dir/res")
    fi
done
# the AARs that only the tests use (Robolectric's): their classes go into target/test-classes
for aar in "$out"/aar-test/*.aar; do
    [ -f "$out/aar/$(basename "$aar")" ] && continue
    unzip -qo "$aar" classes.jar -d "$out/aar-x/test"
    unzip -qo "$out/aar-x/test/classes.jar" -d "$out/test-classes" -x META-INF/MANIFEST.MF
done
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$out/generated-sources/r" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -F "$out/resources.ap_"
