<!DOCTYPE html>
<html><head><meta charset="utf-8"><meta name="viewport" content="width=device-width,initial-scale=1"><title>精彩推荐</title></head>
<body style="font-family:sans-serif;margin:16px">
<h2>精彩推荐</h2>
<p>本省值得一去的城市与景点，随季节更新。</p>
<ul><li>春季赏花</li><li>夏季避暑</li><li>秋季观叶</li><li>冬季赏雪</li></ul>
</body></html>
