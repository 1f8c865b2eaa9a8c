#!/usr/bin/env bash
# Build step (called by maven-antrun-plugin in generate-sources):
# unpacks each AAR, puts its classes on the class path, makes R with aapt
# and writes the resource config that Robolectric reads.
# Arguments: local repository, main-scope AAR paths, test-scope AAR paths.
set -euo pipefail
repo=$1 main=$2 test=${3:-}
cd "$(dirname "$0")"
out=target/aar
mkdir -p "$out" target/classes target/test-classes target/generated-sources/r
unpack() { # aar, classes folder; prints the unpacked folder
  local rel=${1#"$repo"/} dir
  rel=$(dirname "$(dirname "$rel")")
  dir=$out/$(echo "$rel" | tr / .)
  rm -rf "$dir" && mkdir -p "$dir" && unzip -q -o "$1" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] || continue
    unzip -q -o "$jar" -d "$2" -x "META-INF/*" 2>/dev/null
  done
  echo "$dir"
}
res=() pkgs=()
for aar in $main; do
  dir=$(unpack "$aar" target/classes)
  [ -d "$dir/res" ] && res+=("$dir/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  case "$pkg" in me.dm7.barcodescanner.*) continue ;; esac
  [ -s "$dir/R.txt" ] && pkgs+=("$pkg")
done
for aar in $test; do unpack "$aar" target/test-classes >/dev/null; done
args=()
while IFS= read -r r; do args+=(-S "$r"); done < <(printf '%s\n' "${res[@]}" | sort)
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${args[@]}" \
  --extra-packages "$extra" -J target/generated-sources/r -F target/resources.ap_
mkdir -p target/test-classes/com/android/tools
cat > target/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/target/resources.ap_
android_custom_package=com.lordavio.activity
PROPS
