#!/usr/bin/env bash
# Unpacks the AARs that Maven resolved (their classes into the class output folders), links the
# app's and the AARs' resources with Debian's aapt into R sources and one resource apk, and writes
# the config Robolectric reads outside Gradle.  Called by Maven in generate-sources: $1 = target dir.
set -euo pipefail
target=$1
base=$(cd "$target/.." && pwd)
work=$target/aars
gen=$target/generated-sources/r
mkdir -p "$work" "$gen" "$target/classes" "$target/test-classes/com/android/tools"
app_packages=com.lanrero.sdk:com.lanrero.framework:com.lanrero.dependency:com.elvetro.support

unpack() { # $1 = aar file, $2 = where its classes go
  local aar=$1 out=$2 dir
  dir=$work/$(basename "$aar" .aar)
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    if [ -d "$dir/res" ]; then # aapt v1 rejects some resources written for newer tools
      find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
        -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g' \
        -e 's#<attr format="[^"]*" (name="android:[^"]*")#<attr \1#g' {} +
      find "$dir/res" -name '*.xml' ! -path '*/values*' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
    fi
  fi
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qqo "$jar" -x 'META-INF/*' '*/R.class' '*/R$*.class' -d "$out" 2>/dev/null || true
  done
  if [ -d "$dir/res" ] && { [ -n "$(ls -A "$dir/res")" ] || [ -s "$dir/R.txt" ]; }; then
    res_args+=(-S "$dir/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    packages+=("$pkg")
  fi
}

res_args=() packages=()
IFS=: read -ra main_aars < "$target/aars-main.txt" || true
for aar in "${main_aars[@]}"; do [ -n "$aar" ] && unpack "$aar" "$target/classes"; done
if [ -s "$target/aars-test.txt" ]; then
  IFS=: read -ra test_aars < "$target/aars-test.txt" || true
  for aar in "${test_aars[@]}"; do [ -n "$aar" ] && unpack "$aar" "$target/test-classes"; done
fi

extra=$app_packages
for p in "${packages[@]}"; do extra=$extra:$p; done
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" \
  "${res_args[@]}" -I /usr/share/android-framework-res/framework-res.apk -J "$gen" \
  --custom-package com.lanrero.phone --extra-packages "$extra" -F "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<CONF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.lanrero.phone
CONF
