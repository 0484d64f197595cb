#!/usr/bin/env bash
# Unpacks the AAR dependencies (copied to target/aars by Maven), puts their classes in target/classes,
# makes R.java and target/resources.ap_ from src/main/res and their res/ with Debian's aapt, and links
# the sources that are built (src/main/java less build-excludes.txt, and stubs/java) into target/src.
set -euo pipefail
cd "$(dirname "$0")"
res=() pkgs=(com.android.app.resource)
for aar in target/aars/*.aar; do
  d=target/aar/$(basename "$aar" .aar)
  mkdir -p "$d" && unzip -qo "$aar" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d target/classes
  if [ -d "$d/res" ]; then res+=(-S "$d/res"); pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"); fi
done
mkdir -p target/generated-sources/r target/assets
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J target/generated-sources/r \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F target/resources.ap_
# build-excludes.txt: patterns (a * also matches /) of the files under src/main/java that stay out of the build
mapfile -t excl < <(sed 's/#.*//; s/[[:space:]]*$//' build-excludes.txt | grep -v '^$')
rm -rf target/src && mkdir -p target/src
for top in src/main/java stubs/java; do
  [ -d "$top" ] || continue
  while read -r f; do
    for p in "${excl[@]}"; do [[ $top/$f == src/main/java/$p ]] && continue 2; done
    mkdir -p "target/src/$(dirname "$f")" && ln -s "$PWD/$top/$f" "target/src/$f"
  done < <(cd "$top" && find . -type f \( -name '*.java' -o -name '*.kt' \) | sed 's|^\./||')
done
