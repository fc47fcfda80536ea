#!/bin/bash
# Build step run by Maven (generate-sources): unpacks each AAR and puts its classes on the class path,
# runs Debian's aapt over the app's and the AARs' resources to make R and a resources apk, and
# writes the config through which Robolectric loads the app's manifest, resources and assets.
set -euo pipefail
base=$1
target=$2
framework=/usr/share/android-framework-res/framework-res.apk

mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"
for kind in main test; do
	for aar in "$target"/aars/$kind/*.aar; do
		[ -f "$aar" ] && rm -rf "${aar%.aar}" && mkdir "${aar%.aar}" && (cd "${aar%.aar}" && jar xf "$aar")
	done
	out="$target/classes"
	[ "$kind" = test ] && out="$target/test-classes"
	for jar in "$target"/aars/$kind/*/classes.jar "$target"/aars/$kind/*/libs/*.jar; do
		[ -f "$jar" ] && (cd "$out" && jar xf "$jar")
	done
done

res_args=()
packages=()
for aar in "$target"/aars/main/*/; do
	[ -d "$aar/res" ] && res_args+=(-S "$aar/res")
	packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)")
done
extra=$(IFS=:; echo "${packages[*]}")

aapt package -f -m --auto-add-overlay -0 '' \
	-J "$target/generated-sources/r" \
	-M "$base/src/main/AndroidManifest.xml" \
	-S "$base/src/main/res" "${res_args[@]}" \
	-A "$base/src/main/assets" \
	-I "$framework" \
	--extra-packages "$extra" \
	-F "$target/resources.apk"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.apk
android_merged_assets=$base/src/main/assets
android_custom_package=com.velratix.photo.wallpaper.move
PROPS
