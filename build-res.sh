#!/usr/bin/env bash
# Unpacks the AAR libraries that Maven copied to target/aar (classes into the class folders), then runs
# Debian's aapt over the app's and the libraries' resources: R.java for the app and each library
# package, and target/resources.ap_ that Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")"
res=(-S src/main/res)
pkgs=()
for scope in main test; do
  for aar in target/aar/$scope/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar)
    [ $scope = test ] && [ -e target/aar/main/$name.aar ] && continue
    dir=target/aar/unpacked/$name
    dest=target/classes
    [ $scope = test ] && dest=target/test-classes
    if [ ! -e "$dir/.done-$scope" ]; then
      mkdir -p "$dir" "$dest"
      unzip -qo "$aar" -d "$dir"
      for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$dest" -x 'META-INF/*'
      done
      touch "$dir/.done-$scope"
    fi
    if [ $scope = main ]; then
      [ -d "$dir/res" ] && res+=(-S "$dir/res")
      [ -s "$dir/R.txt" ] && pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
  done
done
mkdir -p target/generated-sources/r
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J target/generated-sources/r \
  ${extra:+--extra-packages "$extra"} -F target/resources.ap_
