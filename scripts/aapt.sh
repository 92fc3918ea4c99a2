#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars (their classes onto the class paths), then links
# the app's resources and the AARs' with Debian's aapt into R classes and target/resources.ap_,
# the resource apk that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
t=$PWD/target
jar="${JAVA_HOME:+$JAVA_HOME/bin/}jar"
res=(-S src/main/res)
packages=()
for scope in main test; do
    classes=$t/classes; [ $scope = test ] && classes=$t/test-classes
    mkdir -p "$classes"
    for aar in $t/aars/$scope/*.aar; do
        [ -e "$aar" ] || continue
        dir=$t/aars/unpacked/$(basename "$aar" .aar)
        rm -rf "$dir"; mkdir -p "$dir"
        (cd "$dir" && "$jar" xf "$aar")
        for j in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -e "$j" ] && (cd "$classes" && "$jar" xf "$j")
        done
        rm -rf "$classes/META-INF"
        if [ $scope = main ]; then
            [ -d "$dir/res" ] && res+=(-S "$dir/res")
            if [ -s "$dir/R.txt" ]; then
                packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
            fi
        fi
    done
done
mkdir -p $t/generated-sources/r
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r \
    ${extra:+--extra-packages "$extra"} -F $t/resources.ap_
# The tests' resource apk adds their assets.
cp $t/resources.ap_ $t/test-resources.ap_
(cd src/test && "$jar" uMf $t/test-resources.ap_ assets)
