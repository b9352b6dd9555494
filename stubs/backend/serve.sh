#!/bin/sh
# Backend stand-in: serves this folder (the documents and images the app fetches) on 127.0.0.1.
exec python3 -m http.server "${PORT:-8765}" --bind 127.0.0.1 --directory "$(dirname "$0")"
