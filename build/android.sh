#!/usr/bin/env bash
# Puts the AARs' classes on the class path and makes R and the resource package with Debian's aapt.
set -euo pipefail
target="$1"
# R and the resource package go to $2 when given (a check run beside the build)
out="${2:-$target}"
root="$(cd "$(dirname "$0")/.." && pwd)"
mkdir -p "$target/classes" "$target/aar" "$out/generated-sources/r"
res=()
packages=()
for aar in "$target"/aars/*.aar; do
	name=$(basename "$aar" .aar)
	dir="$target/aar/$name"
	if [ ! -d "$dir" ]; then
		mkdir -p "$dir"
		unzip -q -o "$aar" -d "$dir"
		for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
			# unzip says 11 when a jar has no META-INF to leave out
			[ ! -f "$jar" ] || unzip -q -o "$jar" -d "$target/classes" -x "META-INF/*" || [ $? -eq 11 ]
		done
	fi
	if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
		res+=(-S "$dir/res")
		packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
	fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
	-M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" "${res[@]}" \
	-I /usr/share/android-framework-res/framework-res.apk \
	--extra-packages "$extra" \
	-J "$out/generated-sources/r" -F "$out/resources.ap_"
