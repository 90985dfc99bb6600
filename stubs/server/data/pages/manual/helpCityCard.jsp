<!DOCTYPE html>
<html><head><meta charset="utf-8"><meta name="viewport" content="width=device-width,initial-scale=1"><title>城市名片</title></head>
<body style="font-family:sans-serif;margin:16px">
<h2>城市名片</h2>
<p>城市名片根据当前城市和天气展示城市风景，可在设置中打开或关闭。</p>
</body></html>
