#!/usr/bin/env bash
# Build step run by Maven (generate-resources), after the AARs are copied to target/aars:
# puts each AAR's classes on the classpath (target/classes), links the app's and the libraries'
# resources with Debian's aapt, compiles the libraries' R classes and writes the config that
# Robolectric reads. The app's own R.java is hand-written; res/values/public.xml pins its ids.
set -euo pipefail
root=$(pwd)
t=$root/target
framework=/usr/share/android-framework-res/framework-res.apk
rm -rf "$t/aar" "$t/r-gen"
mkdir -p "$t/aar" "$t/r-gen" "$t/classes" "$t/assets" "$t/test-classes/com/android/tools"

res_args=()
packages=()
for aar in "$t"/aars/*.aar; do
  dir=$t/aar/$(basename "$aar" .aar)
  unzip -q -o "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$t/classes"; fi
  done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    # Debian's aapt (API 29) reads neither the <id> element nor android:lStar (API 31).
    find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i -E \
      -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#<id name="([^"]*)"[[:space:]]*></id>#<item type="id" name="\1"/>#g' \
      -e 's#<attr name="android:lStar"[[:space:]]*/>##g' {} +
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done

aapt package -f -m --auto-add-overlay \
  -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" "${res_args[@]}" \
  -I "$framework" --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -J "$t/r-gen" -F "$t/app.ap_"

# The app keeps its hand-written R.java; the libraries get the R classes aapt made.
rm -f "$t/r-gen/app/ixvitra/giving/R.java"
core_r=$t/r-gen/androidx/core/R.java
if [ -f "$core_r" ] && ! grep -q 'ColorStateListItem_android_lStar' "$core_r"; then
  value=$(sed -n 's/.*int ColorStateListItem_lStar=\([0-9]*\);.*/\1/p' "$core_r")
  sed -i "s/\(public static final int ColorStateListItem_lStar=\)/public static final int ColorStateListItem_android_lStar=$value;\n        \1/" "$core_r"
fi
find "$t/r-gen" -name R.java -print0 | xargs -0 javac -nowarn -encoding UTF-8 -d "$t/classes"

cat > "$t/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_merged_resources=$root/src/main/res
android_merged_assets=$t/assets
android_resource_apk=$t/app.ap_
android_custom_package=app.ixvitra.giving
EOF
