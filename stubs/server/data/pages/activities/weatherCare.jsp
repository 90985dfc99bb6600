<!DOCTYPE html>
<html><head><meta charset="utf-8"><meta name="viewport" content="width=device-width,initial-scale=1"><title>天气关怀</title></head>
<body style="font-family:sans-serif;margin:16px">
<h2>天气关怀</h2>
<p>天气变化时，用短信提醒你关心的人添衣带伞。</p>
<p><button onclick="activity.skipToWeatherCare()">去设置关怀</button></p>
</body></html>
