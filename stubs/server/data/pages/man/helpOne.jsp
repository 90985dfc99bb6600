<!DOCTYPE html>
<html><head><meta charset="utf-8"><meta name="viewport" content="width=device-width,initial-scale=1"><title>桌面插件</title></head>
<body style="font-family:sans-serif;margin:16px">
<h2>桌面插件</h2>
<p>长按桌面空白处，选择“插件”，找到和天气，拖到桌面即可添加天气插件。</p><p>在“设置-皮肤”中可以更换插件皮肤。</p>
</body></html>
