#!/bin/sh
# Called by Maven (pom.xml, generate-sources). Unpacks the AARs that Maven copied to target/aar
# (test-scoped ones to target/aar-test), adds their classes to the build, and packages the app's
# and the libraries' resources with Debian's aapt into target/app.ap_, writing the libraries'
# R classes to target/generated-sources/r. The app's own R.java is the committed one; public.xml
# pins the ids it names.
set -e
t=target
rm -rf $t/aar-x $t/generated-sources/r
mkdir -p $t/aar-x $t/generated-sources/r $t/classes $t/test-classes
res="" pkgs=""
for a in $t/aar/*.aar $t/aar-test/*.aar; do
  [ -f "$a" ] || continue
  d=$t/aar-x/$(basename "$a" .aar)
  unzip -q -o "$a" -d "$d"
  case "$a" in $t/aar-test/*) out=$t/test-classes ;; *) out=$t/classes ;; esac
  [ ! -f "$d/classes.jar" ] || unzip -q -o "$d/classes.jar" -d $out
  [ "$out" = $t/classes ] && [ -n "$(ls -A "$d/res" 2>/dev/null)" ] || continue
  # aapt 1 reads neither <id name=.../> nor a format on an android: attr in a declare-styleable.
  find "$d/res" -name '*.xml' -path '*values*' -exec sed -i \
    -e 's/<id name=/<item type="id" name=/g' \
    -e 's/<attr format="[^"]*" name="android:\([^"]*\)"/<attr name="android:\1"/g' \
    -e 's/<attr name="android:\([^"]*\)" format="[^"]*"/<attr name="android:\1"/g' {} +
  res="$res -S $d/res"
  pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $res \
  -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r \
  -F $t/app.ap_ --extra-packages "${pkgs#:}"
rm $t/generated-sources/r/com/welnotra/app/R.java
