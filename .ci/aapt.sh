#!/bin/sh
# Builds R (for the app, the in-house framework packages and each AAR whose code reads its own R) and
# resources.ap_ with Debian's aapt. Argument: the build directory.
set -e
target="$1"
assets=""; [ -d src/main/assets ] && assets="-A src/main/assets"
res="" ; packages="cn.teltevex.afframework:cn.teltevex.hybrid"
for dir in "$target"/aars/*/; do
  case "$(basename "$dir")" in androidx.*) continue ;; esac
  [ -d "$dir/res" ] && res="$res -S $dir/res"
  if [ -s "$dir/R.txt" ]; then
    packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)"
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $res $assets \
  -I /usr/share/android-framework-res/framework-res.apk -J "$target/generated-sources/r" \
  -F "$target/resources.ap_" --extra-packages "$packages"
